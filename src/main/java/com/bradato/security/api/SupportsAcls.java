package com.bradato.security.api;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.security.BradatoAcl;

/**
 * AclFileScanner implements this and feeds a document without an ACL when getAcl returns null.
 */
public interface SupportsAcls {
  
  /**
   * Retrieve the ACL for the specified path. 
   * 
   * @param path path of the item to look up
   * @return an instance of {@link BradatoAcl} containing ACL details for the 
   * passed path or null if no ACL is found.
   * @throws BradatoException
   */
  public BradatoAcl getAcl(String path) throws BradatoException;
}
