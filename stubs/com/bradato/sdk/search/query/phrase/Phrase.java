// Stand-in for the platform (not the real implementation): base of what a phrase query looks for in a field.
package com.bradato.sdk.search.query.phrase;

/**
 * What a phrase query looks for in a field value.
 */
public abstract class Phrase {
}
