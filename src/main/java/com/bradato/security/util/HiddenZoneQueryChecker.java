/*
 * Walks a query tree with QueryTraverser to find ".zone" phrases naming a given zone and rejects
 * references not confined by a suitable join. usesZone resets two instance flags and starts the
 * traversal, which calls rewriteChildren for each node. Phrase nodes set the flags, NOT nodes are
 * not descended into, and join nodes check their left side and each clause with a fresh flag. Any
 * violation throws UnsafeZoneReferenceException.
 */
package com.bradato.security.util;

import com.bradato.sdk.search.fields.ClauseContext;
import com.bradato.sdk.search.fields.Compare;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinMode;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.util.query.QueryHandler;
import com.bradato.util.query.QueryTraverser;

/**
 * This class checks if queries reference the actual hidden zone.
 * This class throws UnsafeZoneReferenceException if the hidden zone is referenced in an unsafe way.
 */
public class HiddenZoneQueryChecker extends QueryTraverser {
  /**
   * Becomes false when a matching ".zone" phrase is seen in the current scope; each join saves and
   * restores it.
   */
  private boolean safe;
  /**
   * Set once any matching phrase is seen and never cleared during a traversal, even inside a join.
   */
  private boolean touchesZone;

  private final String mvfZoneName;

  public static class UnsafeZoneReferenceException extends RuntimeException {
    private static final long serialVersionUID = 2273245028352305985L;
  }
  
  public HiddenZoneQueryChecker(String zoneName) {
    this.mvfZoneName = zoneName;
  }

  public String getZoneName() { return mvfZoneName; }
  
  /**
   * A bare top-level ".zone:Z" sets safe to false, so the call throws. It returns true only when
   * every reference sat inside a join whose checks restored safe.
   */
  public boolean usesZone(Query query) throws UnsafeZoneReferenceException {
    safe = true;
    touchesZone = false;
    
    rewrite(query);
    
    if (!safe) throw new UnsafeZoneReferenceException();
    return touchesZone;
  }

  @Override
  public Query rewriteChildren(Query query, QueryHandler defaultHandler) {
    if (query instanceof PhraseQuery) {
      PhraseQuery phrase = (PhraseQuery)query;
      if ((phrase.getField()!=null) && phrase.getField().equals(".zone")) {
        // Only a phrase that is a single SearchTerm equal to the zone name is flagged.
        if (phrase.getPhrase() instanceof SearchTerm && ((SearchTerm)phrase.getPhrase()).getText().equals(mvfZoneName)) {
          safe = false;
          touchesZone = true;
        }
      }
      return query;
      
    } else if (query instanceof BooleanNotQuery) {
      // for now, we will assume that  .zone:<path> NOT x is safe
      return query;
      
    } else if (query instanceof JoinQuery) {
      // Holds the outer scope's flag so the checks inside this join don't leak out; it is restored
      // below.
      boolean saveHasZone = safe;
      JoinQuery join = (JoinQuery)query;
      
      safe=true;
      // Checks the left side alone, with the flag reset first.
      defaultHandler.handleQuery(join.getQuery());
      if (safe) {
        // LHS doesn't use hidden zone.  No need to check for inner join having value-based equi-join on the id column.
        for (JoinClause jClause : join.getClauses()) {
          // Each clause is checked separately. A clause that references the zone is allowed only
          // if its join constraint is a value equi-join.
          safe = true;
          defaultHandler.handleQuery(jClause.getQuery());

          if (!safe && !isValueEquiJoin(jClause)) {
            throw new UnsafeZoneReferenceException();
          }
        }
      } else {
        // The left side referenced the zone, so every clause must be clean and at least one INNER
        // clause must be a value equi-join.
        boolean foundEquiJoin = false;
        for (JoinClause jClause : join.getClauses()) {
          safe = true;
          defaultHandler.handleQuery(jClause.getQuery());

          if (!safe) {
            throw new UnsafeZoneReferenceException();
          } else if (!foundEquiJoin && jClause.getMode() == JoinMode.INNER) {
            foundEquiJoin = isValueEquiJoin(jClause);            
          }
        }
        if (!foundEquiJoin) throw new UnsafeZoneReferenceException();
      }
      // Restoring the saved flag means a confined reference doesn't make the enclosing query
      // unsafe.
      safe = saveHasZone;
      return query;
      
    } else {
      // All other node types are traversed by the default handling.
      return super.rewriteChildren(query, defaultHandler);
    }
  }

  /**
   * True only for an EQ comparison of two clause-context stored fields with the same name, exactly
   * one of them in the ".root" clause. Example: root.id = c.id is true; root.id = c.owner is
   * false; a.id = b.id is false, since neither side is root.
   */
  private boolean isValueEquiJoin(JoinClause jClause) {
    FieldExpression fe = jClause.getJoinConstraint();
    if (fe==null || !(fe instanceof Compare)) return false;

    Compare comp = (Compare)fe;
    if (comp.getOperator() != Compare.Operator.EQ) return false;

    FieldExpression arg1 = comp.getFirstArgument();
    FieldExpression arg2 = comp.getSecondArgument();
    if ((arg1 instanceof ClauseContext)
        && (arg2 instanceof ClauseContext)) {    
    } else {
      return false;
    }

    ClauseContext c1 = (ClauseContext)arg1;
    ClauseContext c2 = (ClauseContext)arg2;
    // Equal booleans mean both sides are root or neither is, and both cases are rejected.
    if (c1.getClauseName().equals(".root") == c2.getClauseName().equals(".root")) {
      return false;
    } else if ((c1.getExpression() instanceof StoredField) && (c2.getExpression() instanceof StoredField)) {
    } else {
      return false;
    }
    
    StoredField f1 = (StoredField)c1.getExpression();
    StoredField f2 = (StoredField)c2.getExpression();
    if (f1.getFieldName().equals(f2.getFieldName())) {
      return true;
    } else {
      return false;
    }
  }
}
