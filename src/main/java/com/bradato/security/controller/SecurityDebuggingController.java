package com.bradato.security.controller;

import com.bradato.admin.api.ContentSecurityApi;
import com.bradato.app.Bradato;
import com.bradato.platform.parser.QueryParserFactory;
import com.bradato.platform.util.PartialList;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.SecurityError;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.security.authentication.SpringSecurityUtils;
import com.bradato.security.model.FullSecurityModelImpl;
import com.bradato.security.model.JsonApiList;
import com.bradato.security.model.definition.Document;
import com.bradato.security.model.definition.Principal;
import com.bradato.util.IOUtils;
import com.bradato.util.MessageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SecurityDebuggingController {

	private final transient QueryParserFactory parserFactory = new QueryParserFactory();

	/** The interface used to access the content security functionality of the framework. */
	private ContentSecurityApi secApi = Bradato.getInstance().getConfiguration().getApplicationContext().getBean(ContentSecurityApi.class);

	/**
	 * The name of the workflow to which queries should be submitted
	 */
	private String searchWorkflow = "search";

	public static final String FIND_MEMBERS_SEARCH_CONTEXT = ".members";
	public static final String FIND_PARENTS_SEARCH_CONTEXT = ".parents";
	public static final String FIND_ALL_GROUPS_SEARCH_CONTEXT = ".allgroups";
	public static final String FIND_ALL_USERS_SEARCH_CONTEXT = ".allusers";
	public static final String BASE64_DOCID_FIELD = ".idbase64";
	public static final int DEFAULT_TRUNCATE_SIZE = 50;

	/**
	 * Gets security principal information.
	 *
	 * @param query
	 * 				the query string (optionally prefixed with '.parents:', '.members:', '.allgroups' or '.allusers')
	 * @param num
	 * 				the maximum number of results to return
	 * @param offset
	 * 				the offset of the first result to return
	 * @return the matching principals
	 * @throws BradatoException
	 *           if there are problems issuing the query
	 */
	@RequestMapping(value = "/principal", produces = "application/json", method = RequestMethod.GET)
	@ResponseBody
	public JsonApiList<Principal> principalSearch(@RequestParam(value="q", required = false) String query,
			@RequestParam(value="n", defaultValue="10") int num,
			@RequestParam(value="o", defaultValue="0") int offset) throws BradatoException {

		PartialList<BradatoPrincipal> principals;
		if(query.startsWith(FIND_MEMBERS_SEARCH_CONTEXT)){
			// Find members
			String docId = query.split("\\:", 2)[1];
			principals = secApi.searchForMembersOfGroup(docId, offset, num, true);
		}
		else if(query.startsWith(FIND_PARENTS_SEARCH_CONTEXT)){
			// Find parents
			String docId = query.split("\\:", 2)[1];
			principals = secApi.searchForParentGroups(docId, offset, num, true);
		}
		else if(query.startsWith(FIND_ALL_GROUPS_SEARCH_CONTEXT)){
			principals = secApi.searchForGroups(offset, num, true);
		}
		else if(query.startsWith(FIND_ALL_USERS_SEARCH_CONTEXT)){
			principals = secApi.searchForUsers(offset, num, true);
		}
		else{
			// Regular search
			principals = secApi.searchForPrincipals(query, offset, num, true);
		}
		JsonApiList<Principal> result = new JsonApiList<Principal>(Principal.class);
		for(BradatoPrincipal principal: principals){
			result.add(new Principal(principal));
		}
		return result;
	}

	/**
	 * Gets a single security principal information.
	 *
	 * @param id the id of the requested security principal
	 * @return single security principal
	 * @throws BradatoException
	 *           if there are problems issuing the query
	 */
	@RequestMapping(value = "/principal/{id:.+}", produces = "application/json", method = RequestMethod.GET)
	@ResponseBody
	public Principal getPrincipal(@PathVariable("id") String id) throws BradatoException {
		if(id == null){
			throw new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "No principal id specified");
		}

		String[] parts = id.split(":", 2);
		if(parts.length < 2){
			throw new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "Invalid principal id '%s'", id);
		}

		// Check for an anonymous user that has not yet been created via a search
		if(
				id.toLowerCase().equals("anonymous:anonymous") &&
				(secApi.searchForPrincipal(parts[0], parts[1]) == null)){
			Principal anon = new Principal();
			anon.setId(id);
			anon.setPrincipalId("anonymous");
			anon.setRealmId("anonymous");
			anon.setPrincipalName("Anonymous");
			return anon;
		}

		BradatoPrincipal raw = secApi.searchForPrincipal(parts[0], parts[1]);
		if(raw == null){
			throw new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "No principal with id '%s' exists", id);
		}
		Principal principal = new Principal(raw);
		return principal;
	}

	/**
	 * Executes the given request and returns the results.
	 *
	 * @param query
	 *            the query keywords
	 * @param num
	 *            the number of items to fetch
	 * @param offset
	 *            the offset from the beginning
	 * @return The results.
	 * @throws BradatoException
	 *             if there is a problem retrieving the document
	 */
	@RequestMapping(value = "/document", produces = "application/json", method = RequestMethod.GET)
	@ResponseBody
	public JsonApiList<Document> documentSearch(@RequestParam(value="q", required = false) String query,
			@RequestParam(value="n", defaultValue="25") int num,
			@RequestParam(value="o", defaultValue="0") int offset) throws BradatoException {

			// Build the query
			Query q = new QueryString(query, "advanced");

			try{
				parserFactory.parse(q); // If this fails, use a simple search
			}catch(Exception e){
				q = new QueryString(query, "simple"); // Can't parse it, use a simple search
			}

			// Issue query
			QueryRequest qr = new QueryRequest(q);

			// Only find non-internal, document-like entries
			qr.addFilter(new BooleanNotQuery(FullSecurityModelImpl.getInternalSecurityDocumentsQuery()));

			// Need to indicate the current principal
			qr.setPrincipal(SpringSecurityUtils.getCurrentPrincipal());

			// Set the offset and rows
			qr.setOffset(offset);
			qr.setRows(num);

			QueryResponse resp = MessageUtils.send(qr, MessageUtils.getNodeURI(searchWorkflow));

			//Convert results to JSON
			ArrayList<Document> jsonlist = new ArrayList<Document>();
			for(SearchDocument doc: resp.getDocuments()){
				jsonlist.add(new Document(doc));
			}

		return new JsonApiList<Document>(jsonlist, Document.class);
	}

	/**
	 * @param id DocumentId ending in an extra character
	 * @return The document with that ID, or null if none is found
	 * @throws BradatoException
	 *             if there is a problem retrieving the document
	 */
	@RequestMapping(value = "/document/{id:.+}", produces = "application/json", method = RequestMethod.GET)
	@ResponseBody
	public Document getDocument(@PathVariable("id") String id) throws BradatoException {
		Query query = new PhraseQuery(".id", id.substring(0,id.length() - 1 ));

		// Issue query
		QueryRequest qr = new QueryRequest(query);

		// Only find non-internal, document-like entries
		qr.addFilter(new BooleanNotQuery(FullSecurityModelImpl.getInternalSecurityDocumentsQuery()));

		// Need to indicate the current principal
		qr.setPrincipal(SpringSecurityUtils.getCurrentPrincipal());

		// Set the rows
		qr.setRows(1);

		QueryResponse resp = MessageUtils.send(qr, MessageUtils.getNodeURI(searchWorkflow));

		if (resp.getTotalRows() < 1){
			return null;
		}
		return new Document(resp.getDocuments().get(0));
	}

	/**
	 * @param docId DocumentId
	 * @param id principal ID
	 * @return does this ID have permission for this document
	 * @throws BradatoException
	 *             if there is a problem retrieving the document
	 */
	@RequestMapping(value = "/permission/{docId:.+}/{id}", produces = "application/json", method = RequestMethod.GET)
	@ResponseBody
	public Boolean getPermission(
			@PathVariable("docId") String docId,
			@PathVariable("id") String id) throws BradatoException {

		if(id == null){
			throw new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "No principal id specified");
		}

		String[] parts = id.split(":", 2);
		if(parts.length < 2){
			throw new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "Invalid principal id '%s'", id);
		}

		if(parts[0].toLowerCase().equals("Anonymous".toLowerCase())
			&&parts[1].toLowerCase().equals("Anonymous".toLowerCase())
			&&!secApi.allowsAnonymousAccessToUnsecuredDocuments()){
			return false;
		}

		Query query = new PhraseQuery(".id", docId.substring(0,docId.length() - 1 ));

		// Issue query
		QueryRequest qr = new QueryRequest(query);

		// Only find non-internal, document-like entries
		qr.addFilter(new BooleanNotQuery(FullSecurityModelImpl.getInternalSecurityDocumentsQuery()));

		// Query as the requested principal
		qr.setPrincipal(secApi.searchForPrincipal(parts[0], parts[1]));

		// Set the rows
		qr.setRows(1);

		QueryResponse resp = MessageUtils.send(qr, MessageUtils.getNodeURI(searchWorkflow));

		return resp.getTotalRows() >= 1;
	}

	/**
	 * @param indexName index to check (defaults to 'index' if not supplied)
	 * @return The secured state of the system.
	 *
	 * @throws BradatoException
	 *             if there are problems issuing the query
	 */
	@RequestMapping(value = "/securedState", produces = "application/json", method = RequestMethod.GET)
	@ResponseBody
	public ArrayList<String> getSecuredState(@RequestParam(value="index", required = false) String indexName) throws BradatoException {
		if(indexName == null){
			indexName = "index";
		}

		ArrayList<String> state = new ArrayList<String>();

		String result = secApi.getSecuredState(indexName).toString();
		if ( result.equals(ContentSecurityApi.SecuredState.AIE_SECURED.toString())){
			state.add("The index is secured with the default security model");
		}
		else if (result.equals(ContentSecurityApi.SecuredState.CUSTOM_SECURED.toString())){
			state.add("The index is secured with a custom security model");
		}
		else{
			state.add("The index is unsecured");
		}

		if ( secApi.searchForPrincipal(BradatoPrincipal.ANONYMOUS_USER.getRealmId(), BradatoPrincipal.ANONYMOUS_USER.getPrincipalId()) == null ){
			state.add("The Anonymous principal does NOT exist");
		}
		else{
			state.add("The Anonymous principal exists");
		}

		if ( !secApi.allowsAnonymousAccessToUnsecuredDocuments()){
			state.add("The Anonymous principal is NOT allowed to see documents with an Anonymous ACL on them");
		}

		return state;
	}

	/**
	 * Gets the entire group hierarchy for a document security id (Anonymous, etc.).  We recursively call this function to
	 * produce an XML document detailing the document's permission groups.
	 *
	 * @param docId ending in an extra character
	 * @return the entire hierarchy of groups that a document contains
	 */
	@RequestMapping(value = "/documentParentGroupHierarchy/{docId:.+}", produces = "application/xml", method = RequestMethod.GET)
	@ResponseBody
	public ResponseEntity<byte[]> getParentGroupHierarchyForDocId(
			@PathVariable("docId") String docId,
			HttpServletRequest request,
			HttpServletResponse response) throws BradatoException, IOException{

		try{
			// Strip the extra chars
			String id = docId.substring(0, docId.length() - 1 );

			// Get the ACL
			BradatoAcl acl = secApi.getAclForDocument(id);

			// Add the necessary headers for the download
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("Content-Disposition", "attachment;filename=aclGroupHierarchyForDoc.xml");
			map.put("Content-Encoding", null);
			map.put("Content-Type", "text/xml");
			map.put("Vary", null);
			HttpHeaders headers = new HttpHeaders();
			headers.setAll(map);

			// Build our lists
			ArrayList<BradatoPrincipal> deny = new ArrayList<BradatoPrincipal>();
			ArrayList<BradatoPrincipal> allow = new ArrayList<BradatoPrincipal>();
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n");
			sb = addLine(sb, 0, String.format("<document id=\"%s\">", id));

			if(acl != null){
				// Parse the ACL
				Iterator<BradatoAclEntry> it = acl.iterator();
				while(it.hasNext()){
					BradatoAclEntry entry = it.next();
					if (entry.isNegative()){
						deny.add((BradatoPrincipal)entry.getPrincipal());
					}
					else{
						allow.add((BradatoPrincipal)entry.getPrincipal());
					}
				}

				// Build the XML into a list
				if(allow.size() > 0){
					sb = addLine(sb, 1, "<allow>");
					for(BradatoPrincipal p: allow){
						getParentGroupHierarchy(sb, p.getRealmId(), p.getPrincipalId(), 2, new HashSet<BradatoPrincipal>());
					}
					sb = addLine(sb, 1, "</allow>");
				}
				if(deny.size() > 0){
					sb = addLine(sb, 1, "<deny>");
					for(BradatoPrincipal p: deny){
						getParentGroupHierarchy(sb, p.getRealmId(), p.getPrincipalId(), 2, new HashSet<BradatoPrincipal>());
					}
					sb = addLine(sb, 1, "</deny>");
				}
			}
			else{
				sb = addLine(sb, 1, "<no-acls-found/>");
			}
			sb = addLine(sb, 0, "</document>");

			return new ResponseEntity(IOUtils.getBytes(sb.toString()), headers, HttpStatus.OK);

		}catch(Exception e){

			// Exception!  Send it back so the receiver can handle it
			throw(e);

		}
	}


		/**
	 * Gets the entire group hierarchy for a principal.  We recursively call this function to
	 * produce an XML document detailing the principal's permission groups.
	 *
	 * @param id the principal id in the form realmId:principalId
	 * @return the entire hierarchy of groups that a principal belongs to
	 */
	@RequestMapping(value = "/principalParentGroupHierarchy/{id}", produces = "application/xml", method = RequestMethod.GET)
	@ResponseBody
	public ResponseEntity<byte[]> getParentGroupHierarchy(
			@PathVariable("id") String id,
			HttpServletRequest request,
			HttpServletResponse response) throws BradatoException, IOException{

		if(id == null){
			throw new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "No principal id specified");
		}

		String[] parts = id.split(":", 2);
		if(parts.length < 2){
			throw new BradatoException(SecurityError.NO_PRINCIPAL_SPECIFIED, "Invalid principal id '%s'", id);
		}

		// Add the necessary headers for the download
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("Content-Disposition", "attachment;filename=principalGroupHierarchyForDoc.xml");
		map.put("Content-Encoding", null);
		map.put("Content-Type", "text/xml");
		map.put("Vary", null);
		HttpHeaders headers = new HttpHeaders();
		headers.setAll(map);

		// Build the XML
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>");
		sb = getParentGroupHierarchy(sb, parts[0], parts[1], 0, new HashSet<BradatoPrincipal>());

		return new ResponseEntity(IOUtils.getBytes(sb.toString()), headers, HttpStatus.OK);
	}

	/**
	 * Return the currently logged in user.  Used for determining if someone is an
	 * administrator of the system.
	 * @return a JSON object containing information about the user
	 */
	@RequestMapping(value = "/currentUser", produces = "application/json", method = RequestMethod.GET)
	@ResponseBody
	public Principal isAdmin() throws BradatoException {
		BradatoPrincipal loggedInUser = SpringSecurityUtils.getCurrentPrincipal();
		if(loggedInUser == null){
			return null; //Not logged in
		}
		return new Principal(loggedInUser);
	}

	/**
	 * A recursive function that will recursively dive down the group
	 * hierarchy for a particular BradatoPrincipal object detailing all
	 * of the permission groups that it resides inside.
	 *
	 * @param sb
	 * @param realmId
	 * @param principalId
	 * @param indentSize the number of tabs to indent the line
	 * @param seenGroups - a set of groups we've already descended down
	 * @throws BradatoException
	 * @throws IOException
	 * @return StringBuilder
	 */
	private StringBuilder getParentGroupHierarchy(StringBuilder sb, String realmId, String principalId, int indentSize, HashSet<BradatoPrincipal> seenGroups) throws BradatoException, IOException {

		BradatoPrincipal prin = secApi.searchForPrincipal(realmId, principalId);
		if(prin != null){
			// Open an element
			String prinType = prin.isUser() ? "user" : "group";
			sb = addLine(sb, indentSize, String.format("<%s name=\"%s\" realmId=\"%s\" principalId=\"%s\">",
					prinType, prin.getName(), prin.getRealmId(), prin.getPrincipalId()));

			// Get this principal's parents
			ArrayList<BradatoPrincipal> parentGroups = getParentGroups(prin);

			if(parentGroups.size() > 0){

				int numNewGroupsFound = 0;
				for(BradatoPrincipal parentGroup: parentGroups){

					// Skip groups we've already seen in this tree
					if(!seenGroups.contains(parentGroup)){

						numNewGroupsFound = numNewGroupsFound + 1;

						if(numNewGroupsFound == 1){
							sb = addLine(sb, indentSize + 1, "<is-member-of>");
						}

						// Keep track of this new group to which we've added
						seenGroups.add(parentGroup);

						// Recurse down
						getParentGroupHierarchy(sb, parentGroup.getRealmId(), parentGroup.getPrincipalId(), indentSize + 2, seenGroups);
					}
				}
				if(numNewGroupsFound > 0){
					sb = addLine(sb, indentSize + 1, "</is-member-of>");
				}
			}

			// Close the element
			sb = addLine(sb, indentSize, String.format("</%s>", prinType));
		}
		return sb;
	}

	/**
	 * A helper function to get all parent groups of an BradatoPrincipal
	 * @param prin
	 */
	private ArrayList<BradatoPrincipal> getParentGroups(BradatoPrincipal prin) throws BradatoException{

		final int fetchSize = 100;
		int offset = 0;
		ArrayList<BradatoPrincipal> groups = new ArrayList<BradatoPrincipal>();
	    PartialList<BradatoPrincipal> ret;

	    // Keep getting all parent groups
		while(true){
			ret = secApi.searchForParentGroups(prin.getPrincipalKey().getGuid(), offset, fetchSize, false);
			if(ret.size() > 0){
				groups.addAll(ret);
			}
			if(ret.size() < fetchSize){
				break;
			}
			offset = offset + fetchSize;
		}
		return groups;
	}

	/**
	 * A helper function to add a line to an XML document.
	 *
	 * @param sb
	 * @param indentSize the number of tabs to indent the line
	 * @param line to add to the document
	 * @return StringBuilder
	 */
	private StringBuilder addLine(StringBuilder sb, int indentSize, String line){
		for(int i = 0; i < indentSize; i++){
			sb.append(String.format("\t"));
		}
		sb.append(line + String.format("\n"));
		return sb;
	}
}
