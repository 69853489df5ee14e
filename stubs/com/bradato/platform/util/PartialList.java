// Stand-in for the platform (not the real implementation): one page of a longer result list.
package com.bradato.platform.util;

import java.util.List;

/**
 * A page of results that also knows how many results there are across all pages.
 */
public interface PartialList<T> extends List<T> {

    /** @return the number of results across all pages */
    long getTotal();
}
