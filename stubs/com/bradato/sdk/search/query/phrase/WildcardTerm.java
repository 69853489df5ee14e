// Stand-in for the platform (not the real implementation): a term with * and ? wildcards.
package com.bradato.sdk.search.query.phrase;

/**
 * A pattern where * stands for any characters and ? for one, matched without regard to case
 * against the whole value or (in word-split fields) a word of it.
 */
public class WildcardTerm extends Phrase {

    private final String text;

    public WildcardTerm(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
