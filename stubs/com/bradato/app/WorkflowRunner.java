// Stand-in for the platform (not the real implementation): runs ingest, index-message, query and response workflows.
package com.bradato.app;

import com.bradato.admin.api.model.config.StageType;
import com.bradato.app.config.ConfigurationReference;
import com.bradato.app.config.Configuration;
import com.bradato.app.config.Workflow;
import com.bradato.lucene.index.MemoryIndex;
import com.bradato.platform.engine.config.IndexFeature;
import com.bradato.platform.transformer.query.AbstractQueryTransformer;
import com.bradato.platform.transformer.response.AbstractResponseTransformer;
import com.bradato.platform.util.PlatformContext;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.DocumentOutputClient;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.server.component.IndexMessageHandler;
import com.bradato.sdk.server.component.configuration.annotation.MultiOutputDocumentTransformerMode;
import com.bradato.sdk.server.component.ingest.DocumentModifyingTransformer;
import com.bradato.sdk.server.component.ingest.HandlesSpecificDocumentModes;
import com.bradato.sdk.server.component.ingest.MultiOutputDocumentTransformer;
import com.bradato.sdk.server.component.query.QueryTransformer;
import com.bradato.util.BradatoLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs workflows. A workflow's stages run in order; a stage naming a workflow runs that workflow's
 * stages in its place (each workflow once per run). An ingest or query workflow that is not an
 * index's own continues into the ingest or search workflow of the first index; then comes the index.
 * <ul>
 * <li>Documents: a {@link DocumentModifyingTransformer} changes the document, which is dropped when it
 *     returns false or reports the document failed; a {@link MultiOutputDocumentTransformer} replaces
 *     it by its outputs, which go through the rest of the workflow (bulk updates as index messages).
 *     A transformer sees the modes of {@link HandlesSpecificDocumentModes}, else every mode but DELETE.</li>
 * <li>Index messages: every {@link IndexMessageHandler} of the workflow, then the index.</li>
 * <li>Queries: the query transformers, the index's search, then the index's response workflow.</li>
 * </ul>
 */
final class WorkflowRunner {

    private static final BradatoLogger log = BradatoLogger.getLogger(WorkflowRunner.class);

    /** An index: its feature (names, workflows) and its engine. */
    static final class IndexRuntime {
        final IndexFeature feature;
        final MemoryIndex engine;

        IndexRuntime(IndexFeature feature, MemoryIndex engine) {
            this.feature = feature;
            this.engine = engine;
        }
    }

    /** The components that one run passes through, and the index at its end. */
    private static final class Pipeline {
        final List<Object> stages;
        final IndexRuntime index;

        Pipeline(List<Object> stages, IndexRuntime index) {
            this.stages = stages;
            this.index = index;
        }
    }

    private final Configuration cfg;
    private final Map<String, Object> components;
    private final List<IndexRuntime> indexes;

    WorkflowRunner(Configuration cfg, Map<String, Object> components, List<IndexRuntime> indexes) {
        this.cfg = cfg;
        this.components = components;
        this.indexes = indexes;
    }

    synchronized void feed(String workflow, List<IngestDocument> docs) throws BradatoException {
        Pipeline p = pipeline(workflow, true);
        for (IngestDocument doc : docs) {
            ingest(p, 0, doc);
        }
    }

    synchronized void send(String workflow, IndexMessage msg) throws BradatoException {
        message(pipeline(workflow, true), 0, msg);
    }

    QueryResponse search(String workflow, QueryRequest req) throws BradatoException {
        Pipeline p = pipeline(workflow, false);
        for (Object c : p.stages) {
            if (c instanceof QueryTransformer
                    && (!(c instanceof AbstractQueryTransformer) || ((AbstractQueryTransformer) c).isEnabledFor(req))) {
                List<QueryFeedback> feedback = ((QueryTransformer) c).processQuery(req);
                if (feedback != null && !feedback.isEmpty()) {
                    log.debug("Query feedback from %s: %s", c.getClass().getSimpleName(), feedback);
                }
            }
        }
        QueryResponse resp = p.index.engine.search(req);
        List<Object> responseStages = new ArrayList<>();
        expand(p.index.feature.getResponseWorkflow(), new HashSet<>(), responseStages);
        for (Object c : responseStages) {
            if (c instanceof AbstractResponseTransformer && ((AbstractResponseTransformer) c).isEnabledFor(resp)) {
                resp = ((AbstractResponseTransformer) c).processResponse(resp);
            }
        }
        return resp;
    }

    /** Checks that every stage of the workflow names a component or a workflow. */
    void validate(String workflow) throws BradatoException {
        expand(workflow, new HashSet<>(), new ArrayList<>());
    }

    private Pipeline pipeline(String workflow, boolean ingest) throws BradatoException {
        if (indexes.isEmpty()) {
            throw new BradatoException(ConfigurationError.GENERAL_ERROR, "No index is configured");
        }
        IndexRuntime target = null;
        for (IndexRuntime index : indexes) {
            String own = ingest ? index.feature.getIngestWorkflow() : index.feature.getSearchWorkflow();
            if (own.equals(workflow)) {
                target = index;
                break;
            }
        }
        Set<String> seen = new HashSet<>();
        List<Object> stages = new ArrayList<>();
        expand(workflow, seen, stages);
        if (target == null) {
            target = indexes.get(0);
            expand(ingest ? target.feature.getIngestWorkflow() : target.feature.getSearchWorkflow(), seen, stages);
        }
        return new Pipeline(stages, target);
    }

    private void expand(String workflow, Set<String> seen, List<Object> stages) throws BradatoException {
        Workflow wf = workflow == null ? null : cfg.getWorkflow(workflow);
        if (wf == null) {
            throw new BradatoException(PlatformError.WORKFLOW_DOES_NOT_EXIST, "Workflow %s does not exist", workflow);
        }
        if (!seen.add(workflow)) {
            return;
        }
        for (ConfigurationReference stage : wf.getStages()) {
            if (stage.getType() == StageType.WORKFLOW) {
                expand(stage.getName(), seen, stages);
            } else {
                Object component = components.get(stage.getName());
                if (component == null) {
                    throw new BradatoException(ConfigurationError.GENERAL_ERROR,
                            "Workflow %s names the unknown component %s", workflow, stage.getName());
                }
                stages.add(component);
            }
        }
    }

    private void ingest(Pipeline p, int from, IngestDocument doc) throws BradatoException {
        for (int i = from; i < p.stages.size(); i++) {
            Object c = p.stages.get(i);
            if (!handles(c, doc.getMode())) {
                continue;
            }
            if (c instanceof MultiOutputDocumentTransformer) {
                MultiOutputDocumentTransformerMode mode = c.getClass().getAnnotation(MultiOutputDocumentTransformerMode.class);
                Output out = new Output(p, i + 1, mode == null || mode.incremental());
                ((MultiOutputDocumentTransformer) c).process(doc, out);
                out.flush();
                return;
            }
            if (c instanceof DocumentModifyingTransformer) {
                PlatformContext.ProcessingResult result = PlatformContext.get().getProcessingResult();
                result.reset();
                boolean keep = ((DocumentModifyingTransformer) c).processDocument(doc);
                if (!keep || result.getFailedIds().contains(doc.getId())) {
                    log.debug("Document %s dropped by %s", doc.getId(), c.getClass().getSimpleName());
                    return;
                }
            }
        }
        p.index.engine.index(doc);
    }

    private static boolean handles(Object component, DocumentMode mode) {
        if (component instanceof HandlesSpecificDocumentModes) {
            return ((HandlesSpecificDocumentModes) component).getHandledDocumentModes().contains(mode);
        }
        return mode != DocumentMode.DELETE;
    }

    private void message(Pipeline p, int from, IndexMessage msg) throws BradatoException {
        for (int i = from; i < p.stages.size(); i++) {
            Object c = p.stages.get(i);
            if (c instanceof IndexMessageHandler) {
                ((IndexMessageHandler) c).handleIndexMessage(msg);
            }
        }
        p.index.engine.handleMessage(msg);
    }

    /**
     * The outputs of a multi-output transformer: documents and bulk updates go on from the next
     * stage, in the order given; right away when incremental and outside a message group, else when
     * the group ends or the transformer returns.
     */
    private final class Output implements DocumentOutputClient {
        private final Pipeline p;
        private final int next;
        private final boolean incremental;
        private final List<Object> pending = new ArrayList<>();
        private int groupDepth;

        Output(Pipeline p, int next, boolean incremental) {
            this.p = p;
            this.next = next;
            this.incremental = incremental;
        }

        @Override
        public void feed(IngestDocument... docs) throws BradatoException {
            feed(Arrays.asList(docs));
        }

        @Override
        public void feed(List<IngestDocument> docs) throws BradatoException {
            for (IngestDocument doc : docs) {
                deliver(doc);
            }
        }

        @Override
        public void bulkUpdate(BulkUpdate update) throws BradatoException {
            deliver(update);
        }

        @Override
        public void startMessageGroup() {
            groupDepth++;
        }

        @Override
        public void endMessageGroup() throws BradatoException {
            if (groupDepth > 0) {
                groupDepth--;
            }
            if (incremental && groupDepth == 0) {
                flush();
            }
        }

        private void deliver(Object output) throws BradatoException {
            pending.add(output);
            if (incremental && groupDepth == 0) {
                flush();
            }
        }

        void flush() throws BradatoException {
            while (!pending.isEmpty()) {
                Object output = pending.remove(0);
                if (output instanceof IngestDocument) {
                    ingest(p, next, (IngestDocument) output);
                } else {
                    message(p, next, (IndexMessage) output);
                }
            }
        }
    }
}
