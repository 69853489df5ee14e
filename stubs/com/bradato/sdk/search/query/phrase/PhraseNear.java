// Stand-in for the platform (not the real implementation): words that must all occur in a field.
package com.bradato.sdk.search.query.phrase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Words that must all occur in the field, in any order.
 */
public class PhraseNear extends Phrase {

    private final List<String> words;

    public PhraseNear(String... words) {
        this.words = Collections.unmodifiableList(Arrays.asList(words));
    }

    public List<String> getWords() {
        return words;
    }

    @Override
    public String toString() {
        return "near" + words;
    }
}
