/*
 * Creates a dashboard or a report for the current user. The name comes from the "name" parameter,
 * with a default chosen by "isReport". The user's existing count is checked against a configured
 * limit that depends on artifact type and on whether the organization is anonymous. When under the
 * limit, it calls DashboardManagerClient. The response is always JSON with either the new
 * dashboard id or an error flag and message.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.garnelin.data.dashboard.AddToDashboardJsonResponse;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardOperationResponseJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreateDashboardHandler extends RequestHandler {
	private Gson gson = new Gson();
	Logger log = Logger.getLogger(CreateDashboardHandler.class);
	private Configuration configuration = Configuration.getInstance();
	
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		String dashboardName = req.getParameter("name");
		String isReport = req.getParameter("isReport");
		AddToDashboardJsonResponse response = new AddToDashboardJsonResponse();
		// A missing or empty name falls back to a default, so the block below always runs with a
		// non-empty name.
		if (StringUtils.isEmpty(dashboardName)) {
			if (isReport.equals("false")) {
				dashboardName = "Default Dashboard";
			} else {
				dashboardName = "Default Report";
			}
		} 
		
		// The state's user supplies the persistence id for ownership; the current user and
		// organization from UserManagerClient supply the existing counts and organization id.
		UserJson user = state.getUser();
        OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, false);
        UserJson currentUser = UserManagerClient.getCurrentUser(req, false);
		String dashboardId = null;
		if (dashboardName != null && !StringUtils.isEmpty(dashboardName)) {
			
			// The int limit is widened to long so it can be replaced by Long.MAX_VALUE.
			long maxSupported = getMaxSupported(isReport, currentOrganization);
			// a negative limit means unlimited
			if (maxSupported < 0) {
				maxSupported = Long.MAX_VALUE;
			}
			DashboardOperationResponseJson createDashboardResponse = null;
			try {
				if (isReport.equals("false")) {
					 log.info("Creating new dashboard.");
					 // Creation is allowed only while the existing count is below the limit.
					 // Example: limit 5 with 5 dashboards gives "Maximum number of dashboards
					 // allowed is 5".
					 if (currentUser.getDashboardIdList().size() < maxSupported) {
					     createDashboardResponse = DashboardManagerClient.createDashboard(dashboardName, currentOrganization.getId(), user.getPersistanceId(), false);
					 } else {
					     response.setError(true);
					     addErrorMessageMaxSupported(response, "dashboard", maxSupported, currentOrganization.isAnonymous());
					 }
				} else {
					log.info("Creating new report dashboard.");
					if (currentUser.getReportIdList().size() < maxSupported) {
					     createDashboardResponse = DashboardManagerClient.createDashboard(dashboardName, currentOrganization.getId(), user.getPersistanceId(), true);
					} else {	
						 response.setError(true);
					     addErrorMessageMaxSupported(response, "report", maxSupported, currentOrganization.isAnonymous());
					}
			    }
				UserManagerClient.getCurrentUser(req, false);
				UserManagerClient.getCurrentOrganization(req, false);
				// The response stays null when the limit was hit, so the error already set is
				// kept.
				if (createDashboardResponse != null) {
					if (createDashboardResponse.getError() != null) {
						// A client-reported error becomes an exception so the catch block sets the
						// generic message, replacing any limit message.
						throw new Exception(createDashboardResponse.getError());
					}
					dashboardId = createDashboardResponse.getDashboardId();
				}
			} catch (Exception e) {
				e.printStackTrace();
				response.setError(true);
				response.setErrorMessage("Error creating dashboard.");
				log.error(e.getMessage(), e);
			}
		}
		try {
			// The id stays null after a limit or creation error, alongside the error flag.
			response.setDashboardId(dashboardId);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ErrorCreatingReport.");
		}
		
		String jsonStr = gson.toJson(response);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		
	}
	
	/**
	 * The plural is formed by appending "s" to the artifact word. Anonymous users get no suffix;
	 * logged-in users get an upgrade suffix only when the configuration is the enterprise-limited
	 * version.
	 */
	private void addErrorMessageMaxSupported(AddToDashboardJsonResponse response, String artifact, long maxSupported, boolean anonymous) {
		if (anonymous) {
			response.setErrorMessage("Maximum number of " + artifact + "s allowed for an anonymous user is " + maxSupported);
		} else {
			String additionalMessage = "";
			if (configuration.isEnterpriseLimitedVersion()) {
				additionalMessage = ", get Examplesoft Premium for more features.";
			}
			response.setErrorMessage("Maximum number of " + artifact + "s allowed is " + maxSupported + additionalMessage);
		}
		
		log.error(response.getErrorMessage());
	}
	
	/**
	 * One of four configured limits is chosen. Only "true" selects report limits, and anonymity
	 * then picks the anonymous or logged-in value.
	 */
	private int getMaxSupported(String isReport, OrganizationJson currentOrganization) {
		if (isReport.equals("true")) {
		     if (currentOrganization.isAnonymous()) {
		    	 return configuration.getMaxAnonymousUserReports();
		     }
		     return configuration.getMaxLoggedInUserReports();
		} else {
			if (currentOrganization.isAnonymous()) {
				return configuration.getMaxAnonymousUserDashboards();
		     }
		     return configuration.getMaxLoggedInUserDashboards();
			
		}
	}

	
	private static CreateDashboardHandler handler;
	/**
	 * Creates the handler lazily on the first call and returns that instance afterwards.
	 */
	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new CreateDashboardHandler();
		}
		return handler;
	}

}
