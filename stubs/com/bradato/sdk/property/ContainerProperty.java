// Stand-in for the platform (not the real implementation): a component property whose value is a bean of the application context.
package com.bradato.sdk.property;

/**
 * Sets the component property {@code name} to the bean named {@code beanName}.
 */
public class ContainerProperty {

    private final String name;
    private final String beanName;

    public ContainerProperty(String name, String beanName) {
        this.name = name;
        this.beanName = beanName;
    }

    public String getName() {
        return name;
    }

    public String getBeanName() {
        return beanName;
    }
}
