/*
 * Holds the shared names used by the security module. These are the zone holding principal
 * records, the index field names for principal, association, role and permission data, the table
 * names, the document id prefixes, a client bean name, a default response workflow name and two
 * request parameter keys. All of them are compile-time string constants, so references in other
 * classes are inlined when compiled.
 */
package com.bradato.security.api;

/**
 * Constants for the security API & module
 */
public class SecurityConstants {

  // indexing zone for the Bradato security functionality
  public static final String ZONE_NAMESPACE = "security";

  // zone for security principals (i.e. groups/users) in the local index
  public static final String PRINCIPALS_ZONE_NAME = "principals";
  /**
   * Evaluates to "security/principals"; it is built from the two constants above, so changing
   * either one changes this value too.
   */
  public static final String PRINCIPALS_ZONE_FQN = ZONE_NAMESPACE + "/" +  PRINCIPALS_ZONE_NAME;
  
  // Field Names for the locally indexed principal fields
  public static final String FIELD_REALM_ID = "security.realmid";
  /**
   * Every principal field name shares the "security." prefix used by the realm id field above.
   */
  public static final String FIELD_PRINCIPAL_ID = "security.principalid";
  public static final String FIELD_PRINCIPAL_NAME = "security.principalname";
  public static final String FIELD_PRINCIPAL_TYPE = "security.principaltype";
  public static final String FIELD_PRINCIPAL_SUBJECT_GUID = "security.principal.subject.guid";
  public static final String FIELD_PRINCIPAL_ASSOC_PREDICATE = "security.principal.assoc.predicate";
  public static final String FIELD_PRINCIPAL_OBJECT_GUID = "security.principal.object.guid";
  public static final String FIELD_PRINCIPAL_PSEUDO_GROUP = "security.principal.pseudo.group";
  public static final String FIELD_RECORDSET_ID = "security.recordsetid";
  public static final String FIELD_API_SECURITY_ROLE = "security.api.role";
  public static final String FIELD_API_SECURITY_SUBGROUP = "security.api.subgroup";
  public static final String FIELD_PRINCIPAL_GUID = "security.principal.guid";
  /**
   * The read and deny-read fields are named separately, so granted and denied principals are kept
   * in different fields.
   */
  public static final String FIELD_PERMISSION_READ = "security.read";
  public static final String FIELD_PERMISSION_DENY_READ = "security.denyread";

  // table names
  public static final String TABLE_NAME_PREFIX = "AIE" + ".";
  /**
   * The prefix concatenation yields "AIE.principals" here and "AIE.prinassociations" on the next
   * line.
   */
  public static final String TABLE_PRINCIPALS = TABLE_NAME_PREFIX + "principals";
  public static final String TABLE_PRIN_ASSOCIATIONS = TABLE_NAME_PREFIX + "prinassociations";

  // document id naming parts
  public static final String PRIN_DOCID_PREFIX = "prin:";
  /**
   * The prefixes "prin:" and "grpmem:" keep principal document ids and group-membership document
   * ids from colliding.
   */
  public static final String PRIN_GROUP_MEM_PREFIX = "grpmem:";

  // bean and workflow names
  public static final String API_CLIENT_BEAN_NAME = "securityClient";
  public static final String DEFAULT_RESPONSE_WORKFLOW = "defaultResponse";

  // workflow constants
  public static final String PARAM_ORIGINAL_QUERY = "security.orginal.query";
  /**
   * The original-query key and the applied-filter key are separate parameter names, so each value
   * can be stored and read on its own.
   */
  public static final String PARAM_APPLIED_FILTER = "security.applied.filter";
}
