// Stand-in for the platform (not the real implementation): an ArrayList page with the total hit count.
package com.bradato.platform.util;

import java.util.ArrayList;

/**
 * A {@link PartialList} over an {@link ArrayList}; the total is given when it is created.
 */
public class PartialArrayList<T> extends ArrayList<T> implements PartialList<T> {

    private static final long serialVersionUID = 1L;

    private final long total;

    public PartialArrayList(long total) {
        this.total = total;
    }

    @Override
    public long getTotal() {
        return total;
    }
}
