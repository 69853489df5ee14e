/*
 * Exposes an IngestionHistoryApi as a VisitorHistory, passing one namespace (the connector name,
 * when built by UserDirectoryScanner) with every call. Construction starts a session for that
 * namespace. recordVisit(String, Object) Java-serializes a signature to bytes for storage, and
 * getSignature(String) reads the bytes back and deserializes them. resolveDeletedItems(Date) and
 * clear also delegate for the same namespace, while close releases nothing.
 */
package com.bradato.connector;

import com.bradato.connector.visitor.TreeNode;
import com.bradato.connector.visitor.VisitorHistory;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.client.IngestionHistoryApi;
import com.bradato.sdk.error.SecurityError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Map;

/**   
 * Wrapper exposing the generic ingestion history as a visitor history.   
 */
public class VisitorHistoryImpl implements VisitorHistory {
  
  private String nameSpace;
  private IngestionHistoryApi ingestionHistory;
  
  /**
   * The constructor is package-private, so callers in this package create it. It starts the
   * namespace session at once, and the checked BradatoException is rethrown unchecked because
   * construction happens inside a plain setter.
   */
  VisitorHistoryImpl(IngestionHistoryApi ingestionHistory, String nameSpace) {
    this.nameSpace = nameSpace;
    this.ingestionHistory = ingestionHistory;
    try {
      this.ingestionHistory.startSession(nameSpace);
    } catch (BradatoException e) {
      throw new BradatoRuntimeException(e);
    }
  }

  @Override
  public void close() throws IOException {
    // nothing to release; the ingestion history is not owned here
  }

  public Date getStartTime() {
    try {
      // The exception is wrapped because this method declares no checked exceptions.
      return this.ingestionHistory.getStartTime(this.nameSpace);
    } catch (BradatoException e) {
      throw new BradatoRuntimeException(e);
    }
  }

  public Date getPreviousStartTime() {
    throw new Error("Not Implemented");
  }

  public Object getSignature(TreeNode node) throws BradatoException {
    throw new Error("Not Implemented");
  }

  public Object getSignature(String nodeId) throws BradatoException {
    byte [] bytes = this.ingestionHistory.getSignature(this.nameSpace, nodeId);
    // Null bytes mean no signature is stored for this id, so null is returned instead of feeding
    // an empty array to the deserializer.
    if(bytes == null) {
      return null;
    }
    return unserializeFromBytes(bytes);
  }

  public void recordVisit(TreeNode node) throws BradatoException {
    throw new Error("Not Implemented");
  }

  public void recordVisit(String nodeId, Object sig) throws BradatoException {
    // A null signature makes no call to the ingestion history at all.
    if(sig != null) {
      this.ingestionHistory.visit(this.nameSpace, nodeId, serializeToBytes(sig));
    }
  }

  public void recordDeleted(String id) throws BradatoException {
    throw new Error("Not Implemented");    
  }

  public Iterable<String> resolveDeletedItems() throws BradatoException {
    throw new Error("Not Implemented");
  } 
  
  public Iterable<String> getItemsMarkedForDeletion() throws BradatoException {
    throw new Error("Not Implemented"); 
  }

  public Iterable<String> resolveDeletedItems(Date sessionStartTime) throws BradatoException {
    // Pass the session start time, such as the value from getStartTime, to get the ids that the
    // ingestion history reports as unvisited in this namespace.
    return this.ingestionHistory.getUnvisited(this.nameSpace, sessionStartTime);
  }

  public Iterable<Map.Entry<String, Object>> entries() throws BradatoException {
    throw new Error("Not Implemented"); 
  }

  public void commit() throws BradatoException {
    throw new Error("Not Implemented");
  }

  @Override
  public void clear() throws BradatoException {
    // Only this namespace is passed, so entries stored under other connector names are left to the
    // ingestion history itself.
    this.ingestionHistory.clear(this.nameSpace);
  }

  public void insertBradatoDocumentInformation(String docId, String item) throws BradatoException {
    throw new Error("Not Implemented"); 
  }

  public Iterable<String> getAssociatedBradatoDocumentIdsForFileId(String fileId) throws BradatoException {
    throw new Error("Not Implemented");
  }
  
  /**
   * Signatures are stored as Java serialized bytes, so the object must be Serializable. Otherwise
   * writeObject throws, and the failure is wrapped in BradatoException.
   */
  private byte [] serializeToBytes(Object o) throws BradatoException {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bos);
      out.writeObject(o);
      // Closing before toByteArray flushes the data that ObjectOutputStream buffers; reading the
      // array earlier could return truncated bytes that fail to deserialize.
      out.close();
      return bos.toByteArray();
    } catch (Exception e) {
      throw new BradatoException(SecurityError.ERROR, e, "SerializeToBytes failed");
    }
  }

  private Object unserializeFromBytes(byte [] b) throws BradatoException {
    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(b);
      ObjectInputStream in = new ObjectInputStream(bis);
      // Deserialization needs the signature's class on the classpath; a ClassNotFoundException or
      // a corrupt stream ends up as BradatoException.
      return in.readObject();
    } catch (Exception e) {
      throw new BradatoException(SecurityError.ERROR, e, "unserializeFromBytes failed");
    }
  }

}
