// Stand-in for the platform (not the real implementation): a workflow stage naming a component or a workflow.
package com.bradato.app.config;

import com.bradato.admin.api.model.config.StageType;

/**
 * A stage of a workflow: the name of a component template (or of a workflow) and its kind.
 */
public class ConfigurationReference {

    private final String name;
    private final StageType type;

    public ConfigurationReference(String name, StageType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public StageType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + ":" + name;
    }
}
