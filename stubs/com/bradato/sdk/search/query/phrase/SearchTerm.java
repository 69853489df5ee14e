// Stand-in for the platform (not the real implementation): a term or words in a row.
package com.bradato.sdk.search.query.phrase;

/**
 * Text matched without regard to case: the whole value, or (in word-split fields) the words
 * of the text in a row.
 */
public class SearchTerm extends Phrase {

    private final String text;

    public SearchTerm(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "\"" + text + "\"";
    }
}
