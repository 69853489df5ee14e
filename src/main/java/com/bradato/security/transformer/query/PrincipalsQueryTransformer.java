/*
 * Turns an incoming search into a search of the principals zone alone. It runs the request as the
 * first configured admin user and limits its zones to that single zone. Any existing query is
 * wrapped in a filter on the ".zone" field, and the request is sent down the broadcast custom
 * route. processQuery reads the configuration through the stored manager, so
 * updateConfigurationManager must be called before it.
 */
package com.bradato.security.transformer.query;

import com.bradato.admin.api.model.config.ConfigurationManager;
import com.bradato.app.config.ComponentDescription;
import com.bradato.app.config.spring.ConfigurationManagerAware;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.server.component.query.QueryTransformer;
import com.bradato.util.BradatoLogger;

import java.util.List;

/**
 * A transformer to limit a query to the principals index.
 *
 */

@ComponentDescription (groups = {"SECURITY"}, description="Initialize query for principals index")
public class PrincipalsQueryTransformer implements QueryTransformer,
		ConfigurationManagerAware {
	private final static BradatoLogger log = BradatoLogger.getLogger(PrincipalsQueryTransformer.class);
	
	private static final String ZONE = "security/principals";

	private ConfigurationManager config = null;
	
	public void updateConfigurationManager(ConfigurationManager value) {
		this.config = value;
	}
	
	public List<QueryFeedback> processQuery(QueryRequest request)
			throws BradatoException {

		//Just grab first administrator
		for (BradatoPrincipal p : config.getConfiguration().getSecurityInfo().getAdminUsers()) {
		  // Only the first admin user the iteration yields is used. If the admin list is empty,
		  // the request keeps whatever principal it already had.
		  request.setPrincipal(p);
		  break;
		}

		// The zone restriction is applied even when the request carries no query.
		request.setZones(new String[]{ZONE});

		if (request.getQuery() != null) {
		  // A null query is left as is, so the zone limit then comes only from setZones.
		  request.setQuery(new FilterQuery(request.getQuery(), new PhraseQuery(".zone", ZONE)));
		}
		
		//Use the broadcast custom route for the search
		request.setProperty("engine.customroute", "broadcast");
		
		log.trace("Principals Search Query: %s", request);
		
		// No feedback is produced; callers get null rather than an empty list.
		return null;
	}

}
