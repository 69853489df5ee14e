// Stand-in for the platform (not the real implementation): a named, ordered list of stages.
package com.bradato.app.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A named workflow: its stages in the order they run.
 */
public class Workflow {

    private final String name;
    private final List<ConfigurationReference> stages = new ArrayList<>();

    public Workflow(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** @return the live list of stages, in order */
    public List<ConfigurationReference> getStages() {
        return stages;
    }

    /** Puts a stage before all others. */
    public void insertFirst(ConfigurationReference stage) {
        stages.add(0, stage);
    }

    @Override
    public String toString() {
        return "Workflow[" + name + ", " + stages + "]";
    }
}
