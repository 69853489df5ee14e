// Stand-in for the platform (not the real implementation): a phrase that must match a whole field value.
package com.bradato.sdk.search.query.phrase;

/**
 * Makes a phrase match only a whole field value, not words within it.
 */
public class AnchorFilter extends Phrase {

    private final Phrase phrase;

    private AnchorFilter(Phrase phrase) {
        this.phrase = phrase;
    }

    /** The phrase, anchored so that it must equal the whole value. */
    public static AnchorFilter equals(Phrase phrase) {
        return new AnchorFilter(phrase);
    }

    public Phrase getPhrase() {
        return phrase;
    }

    @Override
    public String toString() {
        return "=" + phrase;
    }
}
