// Stand-in for the platform (not the real implementation): an in-memory index with its search.
package com.bradato.lucene.index;

import com.bradato.platform.parser.QueryParserFactory;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.ingest.Optimize;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.fields.ClauseContext;
import com.bradato.sdk.search.fields.Coalesce;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.query.AccessControlQuery;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.GraphQuery;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.util.BradatoLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * One index held in memory: documents by id, each in a zone, with multi-valued fields.
 * Searches match terms without regard to case (whole values, or words of word-split fields),
 * wildcards, near and match-all phrases, ".id" and ".zone", boolean, filter, join, graph and
 * access-control queries and query strings; they page, count, sort and facet the matches.
 * A request without zones (or with "*") searches every zone but the hidden ones; joined and
 * principal documents come from every zone, graph-expanded ones from the zones searched.
 */
public class MemoryIndex {

    /** The zone of documents that name none. */
    public static final String DEFAULT_ZONE = "default";

    private static final BradatoLogger log = BradatoLogger.getLogger(MemoryIndex.class);
    private static final Pattern NON_WORD = Pattern.compile("[^\\p{L}\\p{N}]+");

    private final Map<String, Doc> docs = new LinkedHashMap<>();
    private final Set<String> hiddenZones = new HashSet<>();
    private final QueryParserFactory parser = new QueryParserFactory();
    private Schema schema;

    /** A stored document. */
    private static final class Doc {
        final String id;
        String zone;
        final Map<String, List<Object>> fields = new LinkedHashMap<>();

        Doc(String id, String zone) {
            this.id = id;
            this.zone = zone;
        }
    }

    /** The schema whose fields say which fields are hidden, unstored or split into words. */
    public synchronized void setSchema(Schema schema) {
        this.schema = schema;
    }

    /** Leaves the zone out of searches that do not name it. */
    public synchronized void addHiddenZone(String zone) {
        hiddenZones.add(zone);
    }

    /**
     * Applies a document as its mode says: ADD and CREATE replace, PARTIAL replaces the fields
     * it holds (an empty field removes it), PARTIAL_APPEND_VALUES adds values,
     * PARTIAL_REMOVE_VALUES removes values (an empty field removes it), DELETE removes.
     */
    public synchronized void index(IngestDocument doc) throws BradatoException {
        if (doc.getId() == null) {
            throw new BradatoException(PlatformError.QUERY_ERROR, "Cannot index a document without an id");
        }
        DocumentMode mode = doc.getMode() == null ? DocumentMode.ADD : doc.getMode();
        log.trace("Indexing %s as %s", doc.getId(), mode);
        Doc stored = docs.get(doc.getId());
        if (mode == DocumentMode.DELETE) {
            docs.remove(doc.getId());
            return;
        }
        if (mode == DocumentMode.PARTIAL_REMOVE_VALUES) {
            if (stored != null) {
                removeValues(stored, doc);
            }
            return;
        }
        if (stored == null || mode == DocumentMode.ADD || mode == DocumentMode.CREATE) {
            stored = new Doc(doc.getId(), doc.getZone() == null ? DEFAULT_ZONE : doc.getZone());
            docs.put(doc.getId(), stored);
        } else if (doc.getZone() != null) {
            stored.zone = doc.getZone();
        }
        for (String name : doc.getFieldNames()) {
            List<Object> values = new ArrayList<>();
            for (IngestFieldValue value : doc.getField(name)) {
                if (value.getValue() != null) {
                    values.add(value.getValue());
                }
            }
            if (mode == DocumentMode.PARTIAL_APPEND_VALUES && stored.fields.containsKey(name)) {
                stored.fields.get(name).addAll(values);
            } else if (values.isEmpty()) {
                stored.fields.remove(name);
            } else {
                stored.fields.put(name, values);
            }
        }
    }

    private void removeValues(Doc stored, IngestDocument doc) {
        for (String name : doc.getFieldNames()) {
            List<Object> values = stored.fields.get(name);
            if (values == null) {
                continue;
            }
            boolean any = false;
            for (IngestFieldValue value : doc.getField(name)) {
                any = true;
                values.removeIf(v -> v.toString().equals(value.stringValue()));
            }
            if (!any || values.isEmpty()) {
                stored.fields.remove(name);
            }
        }
    }

    /**
     * Handles an index message: a DELETE bulk update removes the documents of its zones that
     * match its query; commit and optimize change nothing.
     */
    public synchronized void handleMessage(IndexMessage msg) throws BradatoException {
        if (msg instanceof Commit || msg instanceof Optimize) {
            return;
        }
        if (msg instanceof BulkUpdate && ((BulkUpdate) msg).getDocumentMode() == DocumentMode.DELETE) {
            BulkUpdate update = (BulkUpdate) msg;
            List<Doc> universe = inZones(update.getZones());
            Set<Doc> matched = update.getQuery() == null ? new HashSet<>(universe) : eval(update.getQuery(), universe);
            log.debug("Bulk delete of %d documents for %s", matched.size(), update);
            for (Doc doc : matched) {
                docs.remove(doc.id);
            }
            return;
        }
        throw new BradatoException(PlatformError.QUERY_ERROR, "The index does not support the message %s", msg);
    }

    /** Runs a search; the response carries the request. */
    public synchronized QueryResponse search(QueryRequest req) throws BradatoException {
        List<Doc> universe = inZones(req.getZones());
        Set<Doc> matched = req.getQuery() == null ? new HashSet<>(universe) : eval(req.getQuery(), universe);
        for (Query filter : req.getFilters()) {
            matched.retainAll(eval(filter, universe));
        }
        List<Doc> hits = new ArrayList<>();
        for (Doc doc : universe) {
            if (matched.contains(doc)) {
                hits.add(doc);
            }
        }
        for (int i = req.getSorts().size() - 1; i >= 0; i--) {
            hits.sort(comparator(req.getSorts().get(i)));
        }

        QueryResponse response = new QueryResponse(req);
        response.setTotalRows(hits.size());
        if (req.getFacets() != null) {
            for (String facet : req.getFacets()) {
                response.addFacet(facet(facet, hits));
            }
        }
        int from = Math.min(Math.max(0, req.getOffset()), hits.size());
        int to = Math.min(hits.size(), from + Math.max(0, req.getRows()));
        for (Doc doc : hits.subList(from, to)) {
            response.getDocuments().add(toSearchDocument(doc, req.getFields()));
        }
        log.debug("Search %s found %d documents", req, hits.size());
        return response;
    }

    private List<Doc> inZones(Collection<String> zones) {
        boolean visible = zones == null || zones.isEmpty() || zones.contains("*");
        List<Doc> result = new ArrayList<>();
        for (Doc doc : docs.values()) {
            if ((zones != null && zones.contains(doc.zone)) || (visible && !hiddenZones.contains(doc.zone))) {
                result.add(doc);
            }
        }
        return result;
    }

    private Set<Doc> eval(Query query, List<Doc> universe) throws BradatoException {
        Set<Doc> result = new HashSet<>();
        if (query instanceof PhraseQuery) {
            PhraseQuery phrase = (PhraseQuery) query;
            for (Doc doc : universe) {
                if (phraseMatches(doc, phrase.getField(), phrase.getPhrase())) {
                    result.add(doc);
                }
            }
        } else if (query instanceof BooleanAndQuery) {
            result.addAll(universe);
            for (Query child : query.getChildren()) {
                result.retainAll(eval(child, universe));
            }
        } else if (query instanceof BooleanOrQuery) {
            for (Query child : query.getChildren()) {
                result.addAll(eval(child, universe));
            }
        } else if (query instanceof BooleanNotQuery) {
            result.addAll(universe);
            result.removeAll(eval(((BooleanNotQuery) query).getQuery(), universe));
        } else if (query instanceof FilterQuery) {
            result.addAll(eval(((FilterQuery) query).getQuery(), universe));
            result.retainAll(eval(((FilterQuery) query).getFilter(), universe));
        } else if (query instanceof QueryString) {
            result.addAll(eval(parser.parse(query), universe));
        } else if (query instanceof JoinQuery) {
            result.addAll(evalJoin((JoinQuery) query, universe));
        } else if (query instanceof GraphQuery) {
            result.addAll(evalGraph((GraphQuery) query, universe));
        } else if (query instanceof AccessControlQuery) {
            result.addAll(evalAccessControl((AccessControlQuery) query, universe));
        } else {
            throw new BradatoException(PlatformError.QUERY_ERROR, "The index does not support the query %s", query);
        }
        return result;
    }

    /** Root documents whose from field holds a to-field value of a clause document, per clause. */
    private Set<Doc> evalJoin(JoinQuery join, List<Doc> universe) throws BradatoException {
        Set<Doc> roots = eval(join.getQuery(), universe);
        List<Doc> all = new ArrayList<>(docs.values());
        for (JoinClause clause : join.getClauses()) {
            Set<String> keys = values(eval(clause.getQuery(), all), clause.getToField());
            roots.removeIf(doc -> Collections.disjoint(keys, values(doc, clause.getFromField())));
        }
        return roots;
    }

    /** The matches of the query plus, to a fixed point, documents whose to field holds a from-field value of one found. */
    private Set<Doc> evalGraph(GraphQuery graph, List<Doc> universe) throws BradatoException {
        Set<Doc> found = eval(graph.getQuery(), universe);
        Set<String> followed = new HashSet<>();
        Set<String> next = values(found, graph.getFromField());
        while (followed.addAll(next)) {
            next = new HashSet<>();
            for (Doc doc : universe) {
                if (!found.contains(doc) && !Collections.disjoint(followed, values(doc, graph.getToField()))) {
                    found.add(doc);
                    next.addAll(values(doc, graph.getFromField()));
                }
            }
        }
        return found;
    }

    /** The inner matches that are in an unsecured zone, or granted to a principal GUID and denied to none. */
    private Set<Doc> evalAccessControl(AccessControlQuery acl, List<Doc> universe) throws BradatoException {
        Set<Doc> result = acl.getQuery() == null ? new HashSet<>(universe) : eval(acl.getQuery(), universe);
        Set<String> guids = acl.getPrincipalQuery() == null ? new HashSet<>()
                : values(eval(acl.getPrincipalQuery(), new ArrayList<>(docs.values())), acl.getAclField());
        String anonymous = acl.getAnonymousAcl() == null ? null : lower(acl.getAnonymousAcl());
        result.removeIf(doc -> {
            if (acl.getUnsecuredZones().contains(doc.zone)) {
                return false;
            }
            Set<String> allow = values(doc, acl.getAllowField());
            boolean allowed = !Collections.disjoint(allow, guids) || (anonymous != null && allow.contains(anonymous));
            boolean denied = !Collections.disjoint(values(doc, acl.getDenyField()), guids);
            return !allowed || denied;
        });
        return result;
    }

    /** The lower-cased values of the field (or ".id"/".zone") over the documents. */
    private Set<String> values(Collection<Doc> found, String field) {
        Set<String> result = new HashSet<>();
        for (Doc doc : found) {
            result.addAll(values(doc, field));
        }
        return result;
    }

    private Set<String> values(Doc doc, String field) {
        Set<String> result = new HashSet<>();
        for (String value : rawValues(doc, field)) {
            result.add(lower(value));
        }
        return result;
    }

    private static List<String> rawValues(Doc doc, String field) {
        if (".id".equals(field)) {
            return Collections.singletonList(doc.id);
        }
        if (".zone".equals(field)) {
            return Collections.singletonList(doc.zone);
        }
        List<String> result = new ArrayList<>();
        List<Object> values = field == null ? null : doc.fields.get(field);
        if (values != null) {
            for (Object value : values) {
                result.add(value.toString());
            }
        }
        return result;
    }

    private boolean phraseMatches(Doc doc, String field, Phrase phrase) throws BradatoException {
        if (field != null) {
            return fieldMatches(rawValues(doc, field), phrase, isWordSplit(field));
        }
        for (String name : doc.fields.keySet()) {
            if (fieldMatches(rawValues(doc, name), phrase, isWordSplit(name))) {
                return true;
            }
        }
        return false;
    }

    private boolean fieldMatches(List<String> values, Phrase phrase, boolean words) throws BradatoException {
        if (phrase instanceof AnchorFilter) {
            return fieldMatches(values, ((AnchorFilter) phrase).getPhrase(), false);
        }
        if (phrase instanceof PhraseNear) {
            boolean any = false;
            for (String word : ((PhraseNear) phrase).getWords()) {
                if (word.trim().isEmpty()) {
                    continue;
                }
                any = true;
                if (!fieldMatches(values, new SearchTerm(word.trim()), words)) {
                    return false;
                }
            }
            return any;
        }
        for (String value : values) {
            if (valueMatches(value, phrase, words)) {
                return true;
            }
        }
        return false;
    }

    private static boolean valueMatches(String value, Phrase phrase, boolean words) throws BradatoException {
        if (phrase instanceof SearchTerm) {
            String text = ((SearchTerm) phrase).getText();
            if (text == null) {
                return false;
            }
            if (value.equalsIgnoreCase(text)) {
                return true;
            }
            List<String> wanted = tokens(text);
            return words && !wanted.isEmpty() && Collections.indexOfSubList(tokens(value), wanted) >= 0;
        }
        if (phrase instanceof WildcardTerm) {
            String text = ((WildcardTerm) phrase).getText();
            if (text == null) {
                return false;
            }
            Pattern pattern = wildcard(text);
            if (pattern.matcher(value).matches()) {
                return true;
            }
            if (words) {
                for (String token : tokens(value)) {
                    if (pattern.matcher(token).matches()) {
                        return true;
                    }
                }
            }
            return false;
        }
        throw new BradatoException(PlatformError.QUERY_ERROR, "The index does not support the phrase %s", phrase);
    }

    private static Pattern wildcard(String text) {
        StringBuilder regex = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
    }

    private static List<String> tokens(String text) {
        List<String> result = new ArrayList<>();
        for (String token : NON_WORD.split(lower(text))) {
            if (!token.isEmpty()) {
                result.add(token);
            }
        }
        return result;
    }

    private static String lower(String value) {
        return value.toLowerCase(Locale.ROOT);
    }

    /** Fields not in the schema, and schema fields that are tokenized, match words as well as whole values. */
    private boolean isWordSplit(String field) {
        if (field.startsWith(".")) {
            return false;
        }
        SchemaField sf = schemaField(field);
        return sf == null || sf.getTokenizeMode() == SchemaField.TokenizeMode.YES;
    }

    private SchemaField schemaField(String field) {
        return schema == null ? null : schema.getField(field);
    }

    private Comparator<Doc> comparator(Sort sort) {
        Comparator<String> order = sort.getOrder() == Sort.SortOrder.DESCENDING
                ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder();
        return Comparator.comparing(doc -> sortKey(doc, sort.getExpression()), Comparator.nullsLast(order));
    }

    private static String sortKey(Doc doc, FieldExpression expression) {
        if (expression instanceof StoredField) {
            List<String> values = rawValues(doc, ((StoredField) expression).getFieldName());
            return values.isEmpty() ? null : lower(values.get(0));
        }
        if (expression instanceof Coalesce) {
            for (FieldExpression argument : ((Coalesce) expression).getArguments()) {
                String key = sortKey(doc, argument);
                if (key != null) {
                    return key;
                }
            }
            return null;
        }
        if (expression instanceof ClauseContext) {
            return sortKey(doc, ((ClauseContext) expression).getExpression());
        }
        return null;
    }

    /** Buckets of the field's values over the hits, most frequent first. */
    private static FacetResponse facet(String field, List<Doc> hits) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Doc doc : hits) {
            for (String value : new LinkedHashSet<>(rawValues(doc, field))) {
                counts.merge(value, 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        FacetResponse response = new FacetResponse(field);
        for (Map.Entry<String, Integer> entry : entries) {
            response.addBucket(new FacetBucket(entry.getKey(), entry.getValue()));
        }
        return response;
    }

    /**
     * The returned document: stored fields, without hidden ones unless named; when the request
     * names fields without "*", only those.
     */
    private SearchDocument toSearchDocument(Doc doc, List<String> wanted) {
        SearchDocument result = new SearchDocument(doc.id, doc.zone);
        boolean all = wanted == null || wanted.contains("*");
        for (Map.Entry<String, List<Object>> field : doc.fields.entrySet()) {
            String name = field.getKey();
            SchemaField sf = schemaField(name);
            boolean stored = sf == null || sf.isStored();
            boolean hidden = sf != null && "true".equalsIgnoreCase(sf.getProperty("store.hidden"));
            boolean named = wanted != null && wanted.contains(name);
            if (stored && (named || (all && !hidden))) {
                SearchField out = new SearchField(name);
                for (Object value : field.getValue()) {
                    out.addValue(value);
                }
                result.addField(out);
            }
        }
        return result;
    }
}
