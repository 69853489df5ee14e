// Stand-in for the platform (not the real implementation): base of expressions over document fields.
package com.bradato.sdk.search.fields;

/**
 * An expression computed from a document's fields, used for sorting and join constraints.
 */
public abstract class FieldExpression {
}
