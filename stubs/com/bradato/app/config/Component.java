// Stand-in for the platform (not the real implementation): a component template (class plus properties).
package com.bradato.app.config;

import com.bradato.sdk.property.ContainerProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component template: the class to instantiate, properties that reference beans of the
 * application context, and plain property values given as text.
 */
public class Component {

    private final String name;
    private final Class<?> implementingClass;
    private String description;
    private final List<ContainerProperty> properties = new ArrayList<>();
    private final Map<String, String> values = new LinkedHashMap<>();

    public Component(String name, Class<?> implementingClass) {
        this.name = name;
        this.implementingClass = implementingClass;
    }

    public String getName() {
        return name;
    }

    public Class<?> getImplementingClass() {
        return implementingClass;
    }

    public String getImplementingClassName() {
        return implementingClass.getName();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Adds a property whose value is the bean of the application context with the given name. */
    public void addProperty(ContainerProperty property) {
        properties.add(property);
    }

    public List<ContainerProperty> getProperties() {
        return properties;
    }

    /** Sets a plain property value, converted to the property's type when the component is created. */
    public void setValue(String property, String value) {
        values.put(property, value);
    }

    public Map<String, String> getValues() {
        return values;
    }
}
