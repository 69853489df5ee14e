/*
 * Ingest stage that hands each document to the configured ContentSecurityModel, which writes the
 * results through the DocumentOutputClient. When a realm id map is set, the document's realm ids
 * are remapped first. Index messages and the startup signal are forwarded to the same model. The
 * mapping can be set either as a RealmIdMap or from a plain map of realm to mapped realm.
 */
package com.bradato.security.transformer.ingest;

import com.bradato.app.config.ComponentDescription;
import com.bradato.platform.PlatformComponent;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.DocumentOutputClient;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.server.component.IndexMessageHandler;
import com.bradato.sdk.server.component.configuration.annotation.MultiOutputDocumentTransformerMode;
import com.bradato.sdk.server.component.ingest.HandlesSpecificDocumentModes;
import com.bradato.sdk.server.component.ingest.MultiOutputDocumentTransformer;
import com.bradato.sdk.server.component.lifecycle.AfterAllLocalInstancesStarted;
import com.bradato.security.api.ContentSecurityModel;
import com.bradato.security.config.feature.contentsecurity.ContentSecurityModelAware;
import com.bradato.security.util.RealmIdMap;

import java.util.Map;
import java.util.Set;

/**
 * Processes Bradato documents.
 */
@ComponentDescription(groups = "SECURITY", description = "Processes Bradato documents.")
@MultiOutputDocumentTransformerMode(incremental = false)
public class ProcessSecureDocument implements HandlesSpecificDocumentModes, MultiOutputDocumentTransformer, ContentSecurityModelAware, AfterAllLocalInstancesStarted, PlatformComponent.AllStarted, IndexMessageHandler {
	/**
	 * Null until setContentSecurityModel runs, and process, handleIndexMessage and the startup
	 * hooks all call it without a check, so it must be set before any of them.
	 */
	private ContentSecurityModel securityModel = null;
    /**
     * Optional; when null, documents reach the model unchanged.
     */
    private RealmIdMap realmIdMap = null;

    @Override
    public void process(IngestDocument doc, DocumentOutputClient out) throws BradatoException {
        if (realmIdMap != null) {
            // Remapping happens before the model sees the document, so the model works with the
            // mapped realm ids.
            realmIdMap.transform(doc);
        }
        securityModel.processDocument(doc, out);
    }

    public RealmIdMap getRealmIdMap() {
        return realmIdMap;
    }

    public void setRealmIdMap(RealmIdMap realmIdMap) {
        this.realmIdMap = realmIdMap;
    }

    /**
     * Sets the realm id map from a plain map.
     *
     * @param map - a Map of realm-to-realm.
     *      "realm1" : "mappedRealm1"
     *      "realm2" : "mappedRealm2"
     */
    public void setRealmIdMapByMap(Map<String, String> map) {
        // Passing null turns remapping off again.
        if (null == map) {
            realmIdMap = null;
        } else {
            realmIdMap = new RealmIdMap(map);
        }
    }

    /**
     * @return Map(realm, mappedRealm)
     */
    public Map<String, String> getRealmIdMapByMap() {
        // Returns null when no mapping is set, so a null round-trips through the setter and this
        // getter.
        if (null == realmIdMap) {
            return null;
        } else {
            return realmIdMap.getMap();
        }
    }

    @Override
    public ContentSecurityModel getContentSecurityModel() {
        return securityModel;
    }

    @Override
    public void setContentSecurityModel(ContentSecurityModel model) {
        this.securityModel = model;
    }


    @Override
    public void allLocalInstancesStarted() throws BradatoException {
        // afterAllLocalInstancesStarted also delegates here, so both startup hooks end in the
        // model's onStartup.
        securityModel.onStartup();
    }

    @Override
    public void handleIndexMessage(IndexMessage msg) throws BradatoException {
        // Messages are not changed here; the model decides what to do with each one.
        securityModel.processIndexMessage(msg);
    }

    @Override
    public Set<DocumentMode> getHandledDocumentModes() {
        return HandlesSpecificDocumentModes.ALL_MODES;
    }

    @Override
    public void afterAllLocalInstancesStarted() throws BradatoException {
        this.allLocalInstancesStarted();

    }
}
