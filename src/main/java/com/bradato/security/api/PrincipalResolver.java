package com.bradato.security.api;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.security.BradatoPrincipalKey;

/**
 * Defines the interface for classes that convert a group/user name into an BradatoPrincipalKey.
 */
public interface PrincipalResolver {

  /** 
   * Attempts to resolve the given name into an BradatoPrincipalKey.
   * 
   * @param principalType the type of principal
   * @param name the name of the principal 
   * @return the BradatoPrincipalKey for the given name. If unsuccessful, returns null.
   * @throws BradatoException
   */
  BradatoPrincipalKey resolvePrincipal(String principalType, String name) throws BradatoException;
  
  /**
   * Clears any internal state of the resolver.
   */
  void reset();
}
