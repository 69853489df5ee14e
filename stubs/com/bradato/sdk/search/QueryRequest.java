// Stand-in for the platform (not the real implementation): a search request.
package com.bradato.sdk.search;

import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.security.BradatoPrincipal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A search request: the query, the zones to search, the principal searching, the fields,
 * page, sort and facets wanted, filters and free-form properties.
 */
public class QueryRequest implements PlatformMessage {

    private Query query;
    private Set<String> zones;
    private BradatoPrincipal principal;
    private List<String> fields;
    private int offset = 0;
    private int rows = 10;
    private final List<Sort> sorts = new ArrayList<>();
    private String[] facets;
    private final List<Query> filters = new ArrayList<>();
    private JoinRollupMode joinRollupMode;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private boolean debug;

    public QueryRequest(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /** The zones to search, or null when none were set (every zone but hidden ones). */
    public Set<String> getZones() {
        return zones;
    }

    public void setZones(String... zones) {
        this.zones = zones == null ? null : new LinkedHashSet<>(Arrays.asList(zones));
    }

    public void setZones(Set<String> zones) {
        this.zones = zones == null ? null : new LinkedHashSet<>(zones);
    }

    public BradatoPrincipal getPrincipal() {
        return principal;
    }

    public void setPrincipal(BradatoPrincipal principal) {
        this.principal = principal;
    }

    /** The fields asked for, or null when none were named (all but hidden ones). */
    public List<String> getFields() {
        return fields;
    }

    public void addField(String field) {
        if (fields == null) {
            fields = new ArrayList<>();
        }
        fields.add(field);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** The page size; 10 unless set. */
    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public List<Sort> getSorts() {
        return sorts;
    }

    /** Replaces the sort keys with this one. */
    public void setSort(Sort sort) {
        sorts.clear();
        sorts.add(sort);
    }

    /** Adds a sort key after the ones already set. */
    public void addSort(FieldExpression expression, Sort.SortOrder order) {
        sorts.add(new Sort(expression, order));
    }

    /** The fields to facet on, or null. */
    public String[] getFacets() {
        return facets;
    }

    public void setFacets(String... facets) {
        this.facets = facets;
    }

    public List<Query> getFilters() {
        return filters;
    }

    /** Adds a filter every result must also match. */
    public void addFilter(Query filter) {
        filters.add(filter);
    }

    public void setJoinRollupMode(JoinRollupMode joinRollupMode) {
        this.joinRollupMode = joinRollupMode;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public String toString() {
        return "QueryRequest[query=" + query + ", zones=" + zones + ", principal=" + principal
                + ", offset=" + offset + ", rows=" + rows + (filters.isEmpty() ? "" : ", filters=" + filters)
                + (sorts.isEmpty() ? "" : ", sort=" + sorts) + (fields == null ? "" : ", fields=" + fields) + "]";
    }
}
