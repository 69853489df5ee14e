// Stand-in for the platform (not the real implementation): the buckets of one facet field.
package com.bradato.sdk.search.facet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The {@link FacetBucket}s of one field over the matching documents.
 */
public class FacetResponse implements Iterable<FacetBucket> {

    private final String name;
    private final List<FacetBucket> buckets = new ArrayList<>();

    public FacetResponse(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addBucket(FacetBucket bucket) {
        buckets.add(bucket);
    }

    @Override
    public Iterator<FacetBucket> iterator() {
        return Collections.unmodifiableList(buckets).iterator();
    }

    @Override
    public String toString() {
        return name + buckets;
    }
}
