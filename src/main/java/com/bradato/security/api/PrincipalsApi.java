package com.bradato.security.api;

import com.bradato.platform.util.PartialList;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.exposedapi.ExposedApi;
import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalKey;

import java.util.List;

/**
 * Defines an API to work with principal records (users or groups) 
 * in searchable form.   
 */
@JmxManageable
public interface PrincipalsApi extends ExposedApi {


  /**
   * Searches for principals matching the given search text, optionally including all results in multiple realms.
   * @param allRealms - if true, return matches in any realm; if false, return matches within the current principal's realm only
   * @throws BradatoException
   */
  @JmxInvokable
  public PartialList<BradatoPrincipal> searchPrincipals(String searchText, int start, int count, boolean allRealms) throws BradatoException;
  /**
   * An overload without allRealms. The realm scope it uses is left to the implementation.
   */
  @JmxInvokable
  public PartialList<BradatoPrincipal> searchPrincipals(String searchText, int start, int count) throws BradatoException;

  /**
   * Searches for groups which the given principal is a member of
   * @param query an optional query to include in the search
   * @throws BradatoException
   */
  @JmxInvokable
  public PartialList<BradatoPrincipal> getParentGroups(
      BradatoPrincipalKey principal, 
      Query query, 
      int start, 
      int count, 
      boolean buildFacets) throws BradatoException;
  
  /**
   * Searches for members of the given group.
   * @param query an optional query to include in the search
   * @throws BradatoException
   */
  @JmxInvokable
  public PartialList<BradatoPrincipal> getMembersOfGroup(
      BradatoPrincipalKey groupKey, 
      Query query, 
      int start, 
      int count, 
      boolean buildFacets) throws BradatoException;
  
  /**
   * Retrieves the principal object for the given key
   * @throws BradatoException
   */
  @JmxInvokable
  public BradatoPrincipal getPrincipalByKey(BradatoPrincipalKey key) throws BradatoException;
  
  /**
   * Gets the values of a facet for a principal.
   * @throws BradatoException
   */
  public List<String> getPrincipalFacets(BradatoPrincipalKey key, String facet) throws BradatoException;
  
  public boolean hasParentGroup(BradatoPrincipalKey key, BradatoPrincipalKey group);
  
}
