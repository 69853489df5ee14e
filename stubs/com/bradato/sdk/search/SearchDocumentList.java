// Stand-in for the platform (not the real implementation): the documents of a search response.
package com.bradato.sdk.search;

import java.util.ArrayList;

/**
 * The page of {@link SearchDocument}s of a response.
 */
public class SearchDocumentList extends ArrayList<SearchDocument> {

    private static final long serialVersionUID = 1L;
}
