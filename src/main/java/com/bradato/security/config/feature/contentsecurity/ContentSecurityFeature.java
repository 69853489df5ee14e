package com.bradato.security.config.feature.contentsecurity;

import com.bradato.admin.api.model.config.StageType;
import com.bradato.app.config.Component;
import com.bradato.app.config.Configuration;
import com.bradato.app.config.ConfigurationReference;
import com.bradato.app.config.Workflow;
import com.bradato.app.config.feature.ConfigurationModifier;
import com.bradato.app.config.feature.DependentModifier;
import com.bradato.app.config.feature.FeatureModifier;
import com.bradato.app.config.feature.FeatureUtils;
import com.bradato.app.config.global.Node;
import com.bradato.bus.PsbProperties;
import com.bradato.configuration.features.base.SystemFeature;
import com.bradato.configuration.features.core.Index;
import com.bradato.configuration.features.core.PartitionRouteFilterModel;
import com.bradato.configuration.features.core.PartitionRouteModel;
import com.bradato.configuration.features.core.ZoneModel;
import com.bradato.configuration.features.security.ContentSecurity;
import com.bradato.configuration.features.security.Principal;
import com.bradato.lucene.index.ZoneConfig;
import com.bradato.platform.engine.config.ContentDispatcherControl;
import com.bradato.platform.engine.config.IndexFeature;
import com.bradato.platform.engine.config.QueryDispatcherControl;
import com.bradato.platform.transformer.query.AbstractQueryTransformer;
import com.bradato.platform.transformer.response.AbstractResponseTransformer;
import com.bradato.platform.util.ReflectionUtils;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.property.ContainerProperty;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.server.component.configuration.SchemaUtilAware;
import com.bradato.sdk.server.component.ingest.MultiOutputDocumentTransformer;
import com.bradato.sdk.server.util.SchemaUtil;
import com.bradato.security.api.ContentSecurityModel;
import com.bradato.security.api.impl.ContentSecurityApiImpl;
import com.bradato.util.BradatoLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * Inject secure content components and a secure index.
 */
public class ContentSecurityFeature implements ConfigurationModifier<ContentSecurity>, FeatureModifier<ContentSecurity>,
DependentModifier<ContentSecurity>, ContentSecurityIndexRoutingModifier {

    private static BradatoLogger log = BradatoLogger.getLogger(ContentSecurityFeature.class);

    private static final String MAX_INDEX_THREADS = "maxIndexThreads";
    private static final String CONTENT_SECURITY_API_BEAN = "contentSecurityApi";

    private String defaultSchemaName = "default";

    private ContentSecurityModel securityModel;
    private String securityModelBeanName;
    private String realmMappingBeanName;

    /**
     * Defaults to this feature, whose modifyRouting does nothing. modifyIndexModel replaces it
     * when a routing modifier class is configured.
     */
    private ContentSecurityIndexRoutingModifier contentSecurityIndexRoutingModifier = this;

    /**
     * Instantiate and initialize a content security model.
     * @param contentSecurity the feature driving this action
     * @param cfg the configuration context
     * @throws BradatoException instantiation or initialization failed
     */
    private void instantiateAndInitializeContentSecurityModel(ContentSecurity contentSecurity, Configuration cfg)
            throws BradatoException {
        try {
            Class<?> clazz = Class.forName(contentSecurity.getClazz());
            // The class needs an accessible no-arg constructor. Only the three caught exceptions
            // become CLASS_NOT_FOUND; a class that is not a ContentSecurityModel fails the cast
            // with a ClassCastException.
            securityModel = (ContentSecurityModel) clazz.newInstance();
        } catch (ClassNotFoundException|InstantiationException|IllegalAccessException e) {
            throw new BradatoException(ConfigurationError.CLASS_NOT_FOUND,
                    e, "could not instantiate security model");
        }

        // Only options set explicitly in the feature override the model's own defaults.
        if (contentSecurity.isSetAllowUnsecuredDocuments()) {
            securityModel.setAllowUnsecuredDocuments(Boolean.valueOf(contentSecurity.getAllowUnsecuredDocuments()));
        }

        if (contentSecurity.isSetAllowUpdates()) {
            securityModel.setAllowUpdates(Boolean.valueOf(contentSecurity.getAllowUpdates()));
        }

        if(contentSecurity.isSetStoreSecurityFields()) {
            securityModel.setStoreSecurityFields(Boolean.valueOf(contentSecurity.getStoreSecurityFields()));
        }

        if (contentSecurity.isSetSecureResponseWorkflow()) {
            securityModel.setResponseWorkflow(contentSecurity.getSecureResponseWorkflow());
        }

        if (contentSecurity.isSetPersistGroupsWithPrincipal()) {
            try {
                // Set by property name through reflection, so a model type need not declare this
                // property. Failures are swallowed and the model keeps its default.
                BeanUtils.copyProperty(securityModel,
                        "persistGroupMembershipWithPrincipal",
                        contentSecurity.getPersistGroupsWithPrincipal());
            } catch (IllegalAccessException | InvocationTargetException e) {
                // shouldn't happen, but handle this configuration property missing as the model will use defaults.
            }
        }

        if (contentSecurity.isSetDeleteAclsOnDeleteByQuery()) {
            try {
                BeanUtils.copyProperty(securityModel,
                        "deleteAclsOnDeleteByQuery",
                        contentSecurity.getDeleteAclsOnDeleteByQuery());
            } catch (IllegalAccessException | InvocationTargetException e) {
                // shouldn't happen, but handle this configuration property missing as the model will use defaults.
            }
        }

        // Schema-aware models get the SchemaUtil bean before createModelSchema hands them the
        // schema.
        if (securityModel instanceof SchemaUtilAware) {
            SchemaUtil schemaUtil = cfg.getApplicationContext().getBean(SchemaUtil.class);
            ((SchemaUtilAware) securityModel).updateSchemaUtil(schemaUtil);
        }
    }

    /**
     * Convert a list of principal configuration entries to a set of bradato principal objects.
     * @param principals principal config entries
     * @return principal objects
     */
    public static Set<BradatoPrincipal> convertModelPrincipals(List<Principal> principals) {
        // A HashSet drops principals that are equal under BradatoPrincipal equality. A null list
        // throws NullPointerException.
        final Set<BradatoPrincipal> converted = new HashSet<>();
        for (Principal p: principals) {
            converted.add(convertModelPrincipal(p));
        }
        return converted;
    }

    /**
     * Convert a single principal model entry to an BradatoPrincipal.
     * @param p the principal to convert
     * @return converted principal
     */
    public static BradatoPrincipal convertModelPrincipal(Principal p) {
        BradatoPrincipal ap = new BradatoPrincipal(p.getRealm(), p.getPrincipal(), p.getName(),
                BradatoPrincipal.PrincipalType.valueOf(p.getType()));
        // The password is copied only when one is configured.
        if (p.isSetPassword()) {
            ap.setPassword(p.getPassword());
        }
        return ap;
    }


    /* (non-Javadoc)
     * @see com.bradato.app.config.feature.ConfigurationModifier#modify(com.bradato.configuration.features.base.SystemFeature, com.bradato.app.config.Configuration, com.bradato.app.config.global.Node)
     */
    @Override
    public void modify(ContentSecurity contentSecurity, Configuration cfg, Node currentNode)
            throws BradatoException {

        // The content security model must be instantiated and be initialized. Bean name.
        if (contentSecurity.isSetName()) {
            // All generated names derive from this one. For example, name "secure" gives
            // "secure-model", then "secure-model-ingest", "secure-model-search" and
            // "secure-model-response".
            securityModelBeanName = contentSecurity.getName() + "-model";
        } else {
            securityModelBeanName = "contentSecurityModelSingletonBean";
        }
        final DefaultListableBeanFactory factory = (DefaultListableBeanFactory) cfg.getApplicationContext().getBeanFactory();
        // securityModel must already exist, created in modifyFeatures, or this registers null. Two
        // unnamed features would both claim the fixed default name, and Spring refuses a second
        // singleton under the same name.
        factory.registerSingleton(securityModelBeanName, securityModel);
        factory.initializeBean(securityModel, securityModelBeanName);

        // If a map from group -> realm was specified, then get that.
        if (contentSecurity.isSetRealmMappingBeanName()) {
            // Must be set before insertIngestComponent, which adds the mapping property only when
            // this is non-null.
            realmMappingBeanName = contentSecurity.getRealmMappingBeanName();
        }

        // The ingest and search workflow names come from setRealizedDependencies. The response
        // workflow is the model's own, or the configured override.
        insertIngestComponent(cfg, securityModel.getIngestWorkflow(), securityModel.getSecureDocumentProcessorClass());
        insertSearchComponent(cfg, securityModel.getSearchWorkflow(), securityModel.getSecureQueryTransformerClass());
        insertResponseComponent(cfg, securityModel.getResponseWorkflow(), securityModel.getSecureResponseTransformerClass());

        // the contentSecurityApi bean needs to be overridden so that the server-related security model is injected.
        overrideContentSecurityApiBean(cfg);

        // configure the Spring beans that will handle the access to content security
        updateContentSecurityApi(contentSecurity, cfg);

        cfg.getSecurityInfo().addAdminUsers(convertModelPrincipals(contentSecurity.getPrincipals()));
    }

    /**
     * Add a bean to the application context the will override the {@link ContentSecurityApiImpl} instance
     * with one filled with the ACL-filtering capability that is built on top of the security model.
     * @param cfg the configuration
     * @throws BradatoException can't update the application context
     */
    private void overrideContentSecurityApiBean(Configuration cfg) throws BradatoException {
        // The existing definition is removed first so the new registration replaces it under the
        // same name.
        if (cfg.getApplicationContext().containsBean(CONTENT_SECURITY_API_BEAN)) {
            cfg.getApplicationContext().removeBeanDefinition(CONTENT_SECURITY_API_BEAN);
        }

        DefaultListableBeanFactory factory = (DefaultListableBeanFactory)
                (cfg.getApplicationContext().getBeanFactory());
        // When there is no factory, nothing is registered and the lookup in
        // updateContentSecurityApi only logs a warning.
        if (factory != null) {
            BeanDefinitionBuilder builder =
                    BeanDefinitionBuilder.genericBeanDefinition(ContentSecurityApiImpl.class);
            factory.registerBeanDefinition(CONTENT_SECURITY_API_BEAN, builder.getBeanDefinition());
        }
    }

    /**
     * Finalize configuration of the {@link ContentSecurityApiImpl} Spring bean that provides ACL-filtering
     * search capabilities.
     * @param contentSecurity the feature driving this action
     * @param cfg the configuration
     */
    private void updateContentSecurityApi(ContentSecurity contentSecurity, Configuration cfg) {
        try {
            // A failed lookup by type is only logged. The model and the secured index are then
            // never set on the API, and configuration continues.
            ContentSecurityApiImpl api = cfg.getApplicationContext().getBean(ContentSecurityApiImpl.class);
            api.setSecurityModel(securityModel);
            api.addSecuredIndex(contentSecurity.getSecuredIndex(), securityModel.getClass());
        } catch (BeansException be) {
            log.warn(PlatformError.UNHANDLED_EXCEPTION, be, "Could not locate ContentSecurityApiImpl bean");
        }
    }

    public boolean isSingleton() {
        return false;
    }

    /**
     * Fetch a workflow from the configuration or throw an exception.
     * @param cfg application configuration
     * @param workflow workflow name
     * @return the requested workflow
     * @throws BradatoException no such workflow
     */
    private Workflow getWorkflow(Configuration cfg, String workflow) throws BradatoException {
        Workflow wf = cfg.getWorkflow(workflow);
        // A missing workflow fails here; the insert* callers wrap the error in an
        // BradatoRuntimeException.
        if (wf == null) {
            throw new BradatoException(PlatformError.WORKFLOW_DOES_NOT_EXIST,"Workflow %s does not exist", workflow);
        }
        return wf;
    }

    /**
     * Insert a search component into a workflow.
     * @param cfg the application configuration
     * @param workflow workflow to modify
     * @param componentClass search component implementation
     */
    private void insertSearchComponent(Configuration cfg, String workflow, Class<? extends AbstractQueryTransformer> componentClass) {
        // A null class means the model contributes no component for this stage.
        if (componentClass != null) {
            try {
                Workflow wf = getWorkflow(cfg, workflow);
                String nm = securityModelBeanName + "-search";
                Component comp = cfg.addTemplate(nm, componentClass);
                if (!ReflectionUtils.isSubclass(comp.getImplementingClassName(), ContentSecurityModelAware.class)) {
                    throw new IllegalArgumentException("The secure document processor class " + comp.getClass().getName() +
                            " does not implement " + ContentSecurityModelAware.class.getName());
                }
                // insertFirst puts the secure query transformer ahead of every existing stage in
                // the workflow.
                wf.insertFirst(new ConfigurationReference(nm, StageType.QUERY_TRANSFORMER));
                comp.setDescription("Feature generated secure search component");
                // The model is referenced by the bean name registered in modify.
                comp.addProperty(new ContainerProperty("contentSecurityModel", securityModelBeanName));
            } catch (BradatoException e) {
                // Wrapped because this method declares no checked exceptions.
                throw new BradatoRuntimeException(e);
            }
        }
    }

    /**
     * Compute the name to use for the content security ingest impl.
     * @return an ingest impl name, consistent for lifetime of this feature.
     */
    private String getIngestTransformerName() {
        // Returns the same name on every call as long as securityModelBeanName is not reassigned.
        return securityModelBeanName + "-ingest";
    }

    /**
     * Insert an ingest component in a workflow.
     * @param cfg application configuration
     * @param workflow workflow to modify
     * @param componentClass transformer for adding security fields in content
     */
    private void insertIngestComponent(Configuration cfg, String workflow, Class<? extends MultiOutputDocumentTransformer> componentClass) {
        if (componentClass != null) {
            try {
                Workflow wf = getWorkflow(cfg, workflow);
                String nm = getIngestTransformerName();
                Component comp = cfg.addTemplate(nm, componentClass);
                if (!ReflectionUtils.isSubclass(comp.getImplementingClassName(), ContentSecurityModelAware.class)) {
                    throw new IllegalArgumentException("The secure document processor class " + comp.getClass().getName() +
                            " does not implement " + ContentSecurityModelAware.class.getName());
                }
                // The security transformer runs before all other document transformers in the
                // ingest workflow.
                wf.insertFirst(new ConfigurationReference(nm, StageType.DOCUMENT_TRANSFORMER));
                comp.setDescription("Feature generated secure ingest component");
                comp.addProperty(new ContainerProperty("contentSecurityModel", securityModelBeanName));
                if (realmMappingBeanName != null) {
                    comp.addProperty(new ContainerProperty("realmIdMapByMap", realmMappingBeanName));
                }
            } catch (BradatoException e) {
                throw new BradatoRuntimeException(e);
            }
        }
    }

    /**
     * Insert a response impl in a workflow.
     * @param cfg application configuration
     * @param workflow workflow to modify
     * @param componentClass transformer for augmenting response for security
     */
    private void insertResponseComponent(Configuration cfg, String workflow, Class<? extends AbstractResponseTransformer> componentClass) {
        if (componentClass != null) {
            try {
                Workflow wf = getWorkflow(cfg, workflow);
                String nm = securityModelBeanName + "-response";
                Component comp = cfg.addTemplate(nm, componentClass);
                if (!ReflectionUtils.isSubclass(comp.getImplementingClassName(), ContentSecurityModelAware.class)) {
                    throw new IllegalArgumentException("The secure document processor class " + comp.getClass().getName() +
                            " does not implement " + ContentSecurityModelAware.class.getName());
                }
                wf.insertFirst(new ConfigurationReference(nm, StageType.RESPONSE_TRANSFORMER));
                comp.setDescription("Feature generated secure ingest component");
                comp.addProperty(new ContainerProperty("contentSecurityModel", securityModelBeanName));
            } catch (BradatoException e) {
                throw new BradatoRuntimeException(e);
            }
        }
    }

    /**
     * Simple utility method to evaluate properties  for count parameters
     * @param value the value to parse/evaluate
     * @return integer representation of the string value
     */
    private static int parseInt(String value) {
        // Values may hold property references, which are resolved before parsing. For example, "4"
        // gives 4. A result that is not an integer throws NumberFormatException.
        if (PsbProperties.referencesAnyProperty(value)) {
            return Integer.parseInt(PsbProperties.processValue(value));
        }
        return Integer.parseInt(value);
    }


    /* (non-Javadoc)
     * @see com.bradato.app.config.feature.FeatureModifier#modifyFeatures(com.bradato.configuration.features.base.SystemFeature, java.util.List, com.bradato.app.config.Configuration)
     */
    @Override
    public void modifyFeatures(ContentSecurity contentSecurity, List<SystemFeature> features, Configuration cfg)
            throws BradatoException {

        // The content security model is created before the index is modified.
        instantiateAndInitializeContentSecurityModel(contentSecurity, cfg);

        // Add the model's fields to the default schema, which must already exist.
        createModelSchema(cfg);

        // After schema injection, modify the index.
        if (features == null) {
            return;
        }

        for (SystemFeature feature : features) {
            if (feature instanceof Index) {
                Index index = (Index) feature;
                // An index with no name is treated as "index". Every matching index is modified,
                // not only the first. A null secured index name throws NullPointerException.
                if (index.getName() == null && contentSecurity.getSecuredIndex().equals("index")) {
                    modifyIndexModel(index, contentSecurity, cfg);
                } else if (index.getName() != null && index.getName().equals(contentSecurity.getSecuredIndex())) {
                    modifyIndexModel(index, contentSecurity, cfg);
                }
            }
        }

    }

    private Workflow createWorkflow(Configuration cfg, String newWorkflowName) throws BradatoException {
        return cfg.addWorkflow(newWorkflowName);
    }

    private void createModelSchema(Configuration cfg) throws BradatoException {
        // This is "default" unless set otherwise. The model adds its fields here, so this must run
        // before any index or workflow uses the schema.
        Schema schema = cfg.getSchema(defaultSchemaName);
        if (schema == null) {
            throw new BradatoException(ConfigurationError.SCHEMA_DOES_NOT_EXIST,
                    "A schema named [%s] does not exist, this requires manual configuration of many default workflow components", defaultSchemaName);
        }
        // add fields to the default schema or fail
        securityModel.createSchema(schema);
    }

    public String getDefaultSchemaName() {
        return defaultSchemaName;
    }

    public void setDefaultSchemaName(String defaultSchemaName) {
        this.defaultSchemaName = defaultSchemaName;
    }

    public ContentSecurityModel getSecurityModel() {
        return securityModel;
    }

    public void setSecurityModel(ContentSecurityModel securityModel) {
        this.securityModel = securityModel;
    }

    public void modifyIndexModel(Index index, ContentSecurity contentSecurity, Configuration cfg)
            throws BradatoException {
        if (contentSecurity.isSetIndexRoutingModifierClass()) {
            try {
                // The class must implement ContentSecurityIndexRoutingModifier, or the cast throws
                // ClassCastException. The instance replaces the field for all later calls.
                Class<?> clazz = Class.forName(contentSecurity.getIndexRoutingModifierClass());
                contentSecurityIndexRoutingModifier = (ContentSecurityIndexRoutingModifier) clazz.newInstance();
            } catch (ClassNotFoundException|InstantiationException|IllegalAccessException e) {
                throw new BradatoException(ConfigurationError.CLASS_NOT_FOUND,
                        e, "could not instantiate index routing modifier");
            }
        }

        // Routes are set up before the security zone is added. The route filter targets the zone
        // by "namespace/name" ("security/principals").
        insertIndexRoutings(cfg, index);

        //auto add security zone
        IndexFeature.addDefaultZone(index);
        ZoneModel zone = new ZoneModel();
        zone.setNamespace("security");
        zone.setName("principals");
        // The principals zone is hidden, indexed with one thread, and updated per document,
        // without real-time fields.
        IndexFeature.addProperty(zone, MAX_INDEX_THREADS, 1);
        IndexFeature.addProperty(zone, "updateGranularity", ZoneConfig.UpdateGranularity.DOCUMENT);
        IndexFeature.addProperty(zone, "realTimeFields", false);
        IndexFeature.addProperty(zone, "hidden", true);
        IndexFeature.addZone(index, zone);

    }

    /**
     * Insert filter-based routing for partitioned indexes, so that requests on the security zone
     * are broadcast to all partitions.
     * @param cfg application configuration
     * @param index the index to modify
     */
    private void insertIndexRoutings(Configuration cfg, Index index) {
        if (index.isSetPartitionSet()) {
            // Size may be a property reference. A single partition needs no routes, so nothing is
            // added and the custom modifier is not called.
            final int size = parseInt(index.getPartitionSet().getSize());
            if (size == 1) {
                //no routings on single shard indexes
                return;
            }

            //add the default route first so that we now have 2 routing rules
            IndexFeature.addDefaultRoute(index);

            //insert the security zone route as the first rule
            PartitionRouteModel rm = new PartitionRouteModel();
            // Broadcast sends security-zone requests to every partition, because principals are
            // not split by document partition.
            rm.setBroadcast(Boolean.toString(true));
            PartitionRouteFilterModel filter = new PartitionRouteFilterModel();
            filter.setField(".zone");
            filter.setValue("security/principals");
            rm.getFilter().add(filter);

            IndexFeature.prependRoute(index, rm);

            //call to sub-class to adjust routing rules
            contentSecurityIndexRoutingModifier.modifyRouting(index);
        }
    }

    public List<Class<? extends ConfigurationModifier<?>>> getDependencies() {
        // Depending on IndexFeature makes its dispatchers available in setRealizedDependencies.
        return FeatureUtils.getDependencyList(IndexFeature.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRealizedDependencies(ContentSecurity contentSecurity,  List<ConfigurationModifier<?>> realizedDeps) {
        for (final ConfigurationModifier<?> cm: realizedDeps) {
            if (cm instanceof IndexFeature) {
                final IndexFeature indexFeature = (IndexFeature) cm;
                // securityModel must already exist here. Only the first content and query
                // dispatcher of the matching index supply the workflows; an empty dispatcher list
                // throws IndexOutOfBoundsException.
                if (indexFeature.getName().equals(contentSecurity.getSecuredIndex())) {
                    // These workflow names are read by modify when it inserts the ingest and
                    // search components.
                    securityModel.setIngestWorkflow(((ContentDispatcherControl) indexFeature.getContentDispatchers().get(0)).getWorkflow());
                    securityModel.setSearchWorkflow(((QueryDispatcherControl) indexFeature.getQueryDispatchers().get(0)).getWorkflow());
                    securityModel.setNumberOfPartitions(indexFeature.getNumberOfPartitions());
                }
            }
        }
    }

    @Override
    public void modifyRouting(Index index) {
        //This method is here to be empty for any possible further security modifications to routing.
    }

}
