// Stand-in for the platform (not the real implementation): what the features and settings put together: beans, workflows, templates, schemas, admins.
package com.bradato.app.config;

import com.bradato.sdk.schema.Schema;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.support.GenericApplicationContext;

/**
 * The configuration of a running platform: its Spring application context (beans), workflows,
 * component templates, schemas and security information.
 */
public class Configuration {

    private final GenericApplicationContext applicationContext = new GenericApplicationContext();
    private final Map<String, Workflow> workflows = new LinkedHashMap<>();
    private final Map<String, Component> templates = new LinkedHashMap<>();
    private final Map<String, Schema> schemas = new LinkedHashMap<>();
    private final SecurityInfo securityInfo = new SecurityInfo();

    public GenericApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /** @return the named workflow, or null when there is none */
    public Workflow getWorkflow(String name) {
        return workflows.get(name);
    }

    /** Adds an empty workflow, replacing any workflow of that name. */
    public Workflow addWorkflow(String name) {
        Workflow workflow = new Workflow(name);
        workflows.put(name, workflow);
        return workflow;
    }

    public Collection<Workflow> getWorkflows() {
        return Collections.unmodifiableCollection(workflows.values());
    }

    /** Adds a component template, replacing any template of that name. */
    public Component addTemplate(String name, Class<?> implementingClass) {
        Component component = new Component(name, implementingClass);
        templates.put(name, component);
        return component;
    }

    public Collection<Component> getTemplates() {
        return Collections.unmodifiableCollection(templates.values());
    }

    /** @return the named schema, or null when there is none */
    public Schema getSchema(String name) {
        return schemas.get(name);
    }

    /** Adds a schema, replacing any schema of the same name. */
    public void addSchema(Schema schema) {
        schemas.put(schema.getName(), schema);
    }

    public SecurityInfo getSecurityInfo() {
        return securityInfo;
    }
}
