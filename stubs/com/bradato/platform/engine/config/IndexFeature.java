// Stand-in for the platform (not the real implementation): the modifier of an index feature, and helpers to change index models.
package com.bradato.platform.engine.config;

import com.bradato.app.config.Configuration;
import com.bradato.app.config.feature.ConfigurationModifier;
import com.bradato.app.config.feature.FeatureModifier;
import com.bradato.app.config.global.Node;
import com.bradato.bus.PsbProperties;
import com.bradato.configuration.features.base.SystemFeature;
import com.bradato.configuration.features.core.Index;
import com.bradato.configuration.features.core.PartitionRouteModel;
import com.bradato.configuration.features.core.ZoneModel;
import com.bradato.lucene.index.ZoneConfig;

import java.util.Collections;
import java.util.List;

/**
 * Applies an {@link Index}: records it (modifyFeatures) and creates its ingest, search and
 * response workflows when the configuration has none of that name (modify). Workflow names
 * default to "ingest", "search" and "defaultResponse"; an unnamed index is "index".
 */
public class IndexFeature implements ConfigurationModifier<Index>, FeatureModifier<Index> {

    /** Name of the zone that documents without a zone go to. */
    public static final String DEFAULT_ZONE = "default";

    private Index index;

    @Override
    public void modifyFeatures(Index feature, List<SystemFeature> features, Configuration cfg) {
        this.index = feature;
    }

    @Override
    public void modify(Index feature, Configuration cfg, Node currentNode) {
        this.index = feature;
        for (String name : new String[] {getIngestWorkflow(), getSearchWorkflow(), getResponseWorkflow()}) {
            if (cfg.getWorkflow(name) == null) {
                cfg.addWorkflow(name);
            }
        }
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    public Index getIndex() {
        return index;
    }

    public String getName() {
        return index.getName() == null ? "index" : index.getName();
    }

    public String getIngestWorkflow() {
        return index.getIngestWorkflow() == null ? "ingest" : index.getIngestWorkflow();
    }

    public String getSearchWorkflow() {
        return index.getSearchWorkflow() == null ? "search" : index.getSearchWorkflow();
    }

    public String getResponseWorkflow() {
        return index.getResponseWorkflow() == null ? "defaultResponse" : index.getResponseWorkflow();
    }

    public List<ContentDispatcherControl> getContentDispatchers() {
        return Collections.singletonList(new ContentDispatcherControl(getIngestWorkflow()));
    }

    public List<QueryDispatcherControl> getQueryDispatchers() {
        return Collections.singletonList(new QueryDispatcherControl(getSearchWorkflow()));
    }

    /** @return the partition set's size (property references resolved), 1 without a partition set */
    public long getNumberOfPartitions() {
        if (!index.isSetPartitionSet()) {
            return 1;
        }
        return Long.parseLong(PsbProperties.processValue(index.getPartitionSet().getSize()));
    }

    /** @return the zone's full name, "namespace/name" */
    public static String getZoneName(ZoneModel zone) {
        return ZoneConfig.getZoneName(zone.getNamespace(), zone.getName());
    }

    /** Adds the default zone unless the index has it. */
    public static void addDefaultZone(Index index) {
        for (ZoneModel zone : index.getZones()) {
            if (DEFAULT_ZONE.equals(getZoneName(zone))) {
                return;
            }
        }
        ZoneModel zone = new ZoneModel();
        zone.setName(DEFAULT_ZONE);
        index.getZones().add(0, zone);
    }

    /** Sets a zone property (kept as text), replacing any earlier value. */
    public static void addProperty(ZoneModel zone, String name, Object value) {
        zone.getProperties().removeIf(p -> p.getName().equals(name));
        zone.getProperties().add(new ZoneModel.Property(name, String.valueOf(value)));
    }

    /** Adds a zone, replacing a zone of the same full name. */
    public static void addZone(Index index, ZoneModel zone) {
        index.getZones().removeIf(z -> getZoneName(z).equals(getZoneName(zone)));
        index.getZones().add(zone);
    }

    /** Adds the default route (no filter) unless the index has one. */
    public static void addDefaultRoute(Index index) {
        for (PartitionRouteModel route : index.getRoutes()) {
            if (route.getFilter().isEmpty()) {
                return;
            }
        }
        index.getRoutes().add(new PartitionRouteModel());
    }

    /** Puts a route before all others. */
    public static void prependRoute(Index index, PartitionRouteModel route) {
        index.getRoutes().add(0, route);
    }
}
