// Stand-in for the platform (not the real implementation): a query written as text.
package com.bradato.sdk.search.query;

/**
 * A query given as text in a syntax: "advanced" (fields, AND/OR/NOT, parentheses, quotes)
 * or "simple" (words found anywhere in the document).
 */
public class QueryString extends Query {

    private final String queryString;
    private final String syntax;

    public QueryString(String queryString, String syntax) {
        this.queryString = queryString;
        this.syntax = syntax;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getSyntax() {
        return syntax;
    }

    @Override
    public String toString() {
        return syntax + "(" + queryString + ")" + parametersString();
    }
}
