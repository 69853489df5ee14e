// Stand-in for the platform (not the real implementation): the running platform: starts from settings and a project file, feeds, sends and searches.
package com.bradato.app;

import com.bradato.admin.api.model.config.ConfigurationManager;
import com.bradato.app.config.Component;
import com.bradato.app.config.Configuration;
import com.bradato.app.config.Workflow;
import com.bradato.app.config.feature.ConfigurationModifier;
import com.bradato.app.config.feature.DependentModifier;
import com.bradato.app.config.feature.FeatureModifier;
import com.bradato.app.config.global.Node;
import com.bradato.app.config.spring.AieStartedBean;
import com.bradato.app.config.spring.ConfigurationManagerAware;
import com.bradato.configuration.features.base.SystemFeature;
import com.bradato.configuration.features.core.Index;
import com.bradato.configuration.features.core.ZoneModel;
import com.bradato.lucene.index.MemoryIndex;
import com.bradato.platform.engine.config.IndexFeature;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.property.ContainerProperty;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.server.component.configuration.AieLoggerAware;
import com.bradato.sdk.server.component.configuration.SchemaUtilAware;
import com.bradato.sdk.server.component.lifecycle.AfterAllLocalInstancesStarted;
import com.bradato.sdk.server.util.AieLogger;
import com.bradato.sdk.server.util.SchemaUtil;
import com.bradato.service.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * The running platform stand-in. {@link #start(File)} reads every module settings file on the class
 * path ({@value #MODULE_SETTINGS}) and the project file (same format, see {@link SettingsReader}),
 * starts the application context with their beans, applies the features in the host's order (every modifyFeatures, then every
 * setRealizedDependencies, then every modify, dependencies first), creates the components from
 * their templates and calls the startup callbacks. There is one running instance at a time.
 */
public final class Bradato implements ConfigurationManager {

    /** Name of the module settings resources. */
    public static final String MODULE_SETTINGS = "bradato-module.xml";
    /** Name of the schema that every configuration has. */
    public static final String DEFAULT_SCHEMA = "default";

    private static volatile Bradato instance;

    private final Configuration cfg = new Configuration();
    private final Map<String, Object> components = new LinkedHashMap<>();
    private final List<WorkflowRunner.IndexRuntime> indexes = new ArrayList<>();
    private final WorkflowRunner runner = new WorkflowRunner(cfg, components, indexes);

    private Bradato() {
    }

    /**
     * Starts an instance on the project configuration file, stopping the running one first.
     * @return the started instance, which {@link #getInstance()} returns from then on
     */
    public static synchronized Bradato start(File projectXml) throws BradatoException {
        if (instance != null) {
            instance.stop();
        }
        ServiceFactory.reset();
        Bradato b = new Bradato();
        try {
            b.configure(projectXml);
            instance = b;
            b.started();
        } catch (BradatoException | RuntimeException e) {
            b.stop();
            throw e;
        }
        return b;
    }

    /** @return the running instance */
    public static Bradato getInstance() {
        Bradato b = instance;
        if (b == null) {
            throw new IllegalStateException("No platform instance is running");
        }
        return b;
    }

    @Override
    public Configuration getConfiguration() {
        return cfg;
    }

    /** @return the component created from the named template, or null */
    public Object getComponent(String name) {
        return components.get(name);
    }

    /** Runs the documents through the ingest workflow into its index. */
    public void feed(String ingestWorkflow, IngestDocument... docs) throws BradatoException {
        runner.feed(ingestWorkflow, Arrays.asList(docs));
    }

    /** Runs the index message through the workflow's index message handlers into its index. */
    public void send(String ingestWorkflow, IndexMessage msg) throws BradatoException {
        runner.send(ingestWorkflow, msg);
    }

    /** Runs the request through the query workflow, the index's search and its response workflow. */
    public QueryResponse search(String queryWorkflow, QueryRequest req) throws BradatoException {
        return runner.search(queryWorkflow, req);
    }

    /** Stops the instance: closes its application context; it is no longer the running instance. */
    public void stop() {
        synchronized (Bradato.class) {
            if (instance == this) {
                instance = null;
            }
            if (cfg.getApplicationContext().isActive()) {
                cfg.getApplicationContext().close();
            }
        }
    }

    private void configure(File projectXml) throws BradatoException {
        cfg.addSchema(new Schema(DEFAULT_SCHEMA));
        cfg.getApplicationContext().getBeanFactory().registerSingleton("schemaUtil", new SchemaUtil(cfg));

        List<SystemFeature> features = new ArrayList<>();
        SettingsReader reader = new SettingsReader(cfg, features);
        reader.addFeatureType("index", Index.class, IndexFeature.class);
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources(MODULE_SETTINGS))) {
                try (InputStream in = url.openStream()) {
                    reader.read(in, url.toString());
                }
            }
            try (InputStream in = Files.newInputStream(projectXml.toPath())) {
                reader.read(in, projectXml.getPath());
            }
        } catch (IOException e) {
            throw new BradatoException(ConfigurationError.GENERAL_ERROR, e, "Cannot read the settings: %s", e.getMessage());
        }
        if (features.stream().noneMatch(f -> f instanceof Index)) {
            features.add(0, new Index());
        }

        // the features find the beans of the settings ready, as on the platform
        cfg.getApplicationContext().refresh();
        List<Object> modifiers = applyFeatures(features, reader);

        for (Object modifier : modifiers) {
            if (modifier instanceof IndexFeature) {
                addIndex((IndexFeature) modifier);
            }
        }
        for (Component template : cfg.getTemplates()) {
            components.put(template.getName(), createComponent(template));
        }
        for (Workflow workflow : cfg.getWorkflows()) {
            runner.validate(workflow.getName());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<Object> applyFeatures(List<SystemFeature> features, SettingsReader reader) throws BradatoException {
        Map<Class<?>, Object> singletons = new HashMap<>();
        List<Object> modifiers = new ArrayList<>();
        // features that a FeatureModifier adds to the list are applied too
        for (int i = 0; i < features.size(); i++) {
            Object modifier = modifierFor(features.get(i), reader, singletons);
            modifiers.add(modifier);
            if (modifier instanceof FeatureModifier) {
                ((FeatureModifier) modifier).modifyFeatures(features.get(i), features, cfg);
            }
        }
        for (int i = 0; i < modifiers.size(); i++) {
            if (modifiers.get(i) instanceof DependentModifier) {
                DependentModifier dependent = (DependentModifier) modifiers.get(i);
                dependent.setRealizedDependencies(features.get(i), dependenciesOf(dependent, modifiers));
            }
        }
        Set<Integer> done = new HashSet<>();
        Node node = new Node("local");
        for (int i = 0; i < modifiers.size(); i++) {
            modify(i, features, modifiers, done, node);
        }
        return modifiers;
    }

    private Object modifierFor(SystemFeature feature, SettingsReader reader, Map<Class<?>, Object> singletons)
            throws BradatoException {
        SettingsReader.FeatureType type = reader.getFeatureType(feature.getClass());
        if (type == null) {
            throw new BradatoException(ConfigurationError.GENERAL_ERROR, "No modifier for feature %s", feature.getClass().getName());
        }
        Object shared = singletons.get(type.modifier);
        if (shared != null) {
            return shared;
        }
        Object modifier = newInstance(type.modifier);
        if (modifier instanceof ConfigurationModifier && ((ConfigurationModifier<?>) modifier).isSingleton()) {
            singletons.put(type.modifier, modifier);
        }
        return modifier;
    }

    @SuppressWarnings("rawtypes")
    private static List<ConfigurationModifier<?>> dependenciesOf(DependentModifier dependent, List<Object> modifiers) {
        List<ConfigurationModifier<?>> realized = new ArrayList<>();
        for (Object dependency : dependent.getDependencies()) {
            for (Object modifier : modifiers) {
                if (((Class<?>) dependency).isInstance(modifier) && modifier != dependent && !realized.contains(modifier)) {
                    realized.add((ConfigurationModifier<?>) modifier);
                }
            }
        }
        return realized;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void modify(int i, List<SystemFeature> features, List<Object> modifiers, Set<Integer> done, Node node)
            throws BradatoException {
        if (!done.add(i)) {
            return;
        }
        Object modifier = modifiers.get(i);
        if (modifier instanceof DependentModifier) {
            List<ConfigurationModifier<?>> dependencies = dependenciesOf((DependentModifier) modifier, modifiers);
            for (int j = 0; j < modifiers.size(); j++) {
                if (dependencies.contains(modifiers.get(j))) {
                    modify(j, features, modifiers, done, node);
                }
            }
        }
        if (modifier instanceof ConfigurationModifier) {
            ((ConfigurationModifier) modifier).modify(features.get(i), cfg, node);
        }
    }

    private void addIndex(IndexFeature feature) throws BradatoException {
        for (WorkflowRunner.IndexRuntime index : indexes) {
            if (index.feature.getName().equals(feature.getName())) {
                throw new BradatoException(ConfigurationError.GENERAL_ERROR, "Index %s is configured twice", feature.getName());
            }
        }
        MemoryIndex engine = new MemoryIndex();
        engine.setSchema(cfg.getSchema(DEFAULT_SCHEMA));
        for (ZoneModel zone : feature.getIndex().getZones()) {
            if (Boolean.parseBoolean(zone.getProperty("hidden"))) {
                engine.addHiddenZone(IndexFeature.getZoneName(zone));
            }
        }
        indexes.add(new WorkflowRunner.IndexRuntime(feature, engine));
    }

    private Object createComponent(Component template) throws BradatoException {
        Object component = newInstance(template.getImplementingClass());
        ConfigurableListableBeanFactory factory = cfg.getApplicationContext().getBeanFactory();
        try {
            BeanWrapperImpl wrapper = new BeanWrapperImpl(component);
            for (ContainerProperty property : template.getProperties()) {
                wrapper.setPropertyValue(property.getName(), factory.getBean(property.getBeanName()));
            }
            for (Map.Entry<String, String> value : template.getValues().entrySet()) {
                wrapper.setPropertyValue(value.getKey(), value.getValue());
            }
            if (component instanceof ConfigurationManagerAware) {
                ((ConfigurationManagerAware) component).updateConfigurationManager(this);
            }
            if (component instanceof AieLoggerAware) {
                ((AieLoggerAware) component).setAieLogger(new AieLogger(template.getImplementingClassName()));
            }
            if (component instanceof SchemaUtilAware) {
                ((SchemaUtilAware) component).updateSchemaUtil(factory.getBean(SchemaUtil.class));
            }
            return factory.initializeBean(component, template.getName());
        } catch (BeansException e) {
            throw new BradatoException(ConfigurationError.GENERAL_ERROR, e, "Cannot create component %s: %s",
                    template.getName(), e.getMessage());
        }
    }

    /** The startup callbacks: components first, then the beans of the application context. */
    private void started() throws BradatoException {
        for (Object bean : cfg.getApplicationContext().getBeansOfType(ConfigurationManagerAware.class).values()) {
            ((ConfigurationManagerAware) bean).updateConfigurationManager(this);
        }
        for (Object component : components.values()) {
            if (component instanceof AfterAllLocalInstancesStarted) {
                ((AfterAllLocalInstancesStarted) component).afterAllLocalInstancesStarted();
            }
        }
        for (AieStartedBean bean : cfg.getApplicationContext().getBeansOfType(AieStartedBean.class).values()) {
            bean.afterAieStarted();
        }
    }

    private static Object newInstance(Class<?> type) throws BradatoException {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new BradatoException(ConfigurationError.CLASS_NOT_FOUND, e, "Cannot instantiate %s", type.getName());
        }
    }
}
