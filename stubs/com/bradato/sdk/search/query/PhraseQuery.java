// Stand-in for the platform (not the real implementation): documents whose field matches a phrase.
package com.bradato.sdk.search.query;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.WildcardTerm;

/**
 * Matches the documents whose field (any field when null) has a value matching its
 * {@link Phrase}. ".id" and ".zone" name the document's id and zone.
 */
public class PhraseQuery extends Query {

    private final String field;
    private Phrase phrase;

    /** Matches the term in the field. */
    public PhraseQuery(String field, String term) {
        this(field, new SearchTerm(term));
    }

    public PhraseQuery(String field, Phrase phrase) {
        this.field = field;
        this.phrase = phrase;
    }

    /** Matches the documents that have any value in the field. */
    public static PhraseQuery matchAll(String field) {
        return new PhraseQuery(field, new WildcardTerm("*"));
    }

    public String getField() {
        return field;
    }

    public Phrase getPhrase() {
        return phrase;
    }

    public void setPhrase(Phrase phrase) {
        this.phrase = phrase;
    }

    @Override
    public String toString() {
        return (field == null ? "" : field + ":") + phrase + parametersString();
    }
}
