// Stand-in for the platform (not the real implementation): one value of a facet with its count.
package com.bradato.sdk.search.facet;

/**
 * A facet value and the number of matching documents that hold it.
 */
public class FacetBucket {

    private final String displayValue;
    private final int count;

    public FacetBucket(String displayValue, int count) {
        this.displayValue = displayValue;
        this.count = count;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    @Override
    public String toString() {
        return displayValue + "(" + count + ")";
    }
}
