/*
 * Checks an auth token for the user node service by decrypting it to an organization id. It
 * succeeds only if an organization JSON can be built for that id. On success the response carries
 * the decrypted token, the organization id and the organization JSON. A decryption exception, a
 * null id or a null organization JSON all produce the error "authenticationFailure". The JSON
 * response is always written, and timing is recorded in a finally block.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserNodeAuthenticateTokenRequestJson;
import com.garnelin.http.user.node.json.UserNodeAuthenticateTokenResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceAuthenticateTokenRequestHandler extends UserNodeServiceRequestHandler {
	private static UserNodeServiceRequestHandler requestHandler;
	Logger log = Logger.getLogger(getClass().getName());
	private UserManager userManager = UserManager.getInstance();
	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	private Gson gson = null;

	public UserNodeServiceAuthenticateTokenRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try {
			PerformanceMonitor.startTime("AuthenticateTokenRequestHandler.handleRequest");
			String json = req.getParameter("json");
			UserNodeAuthenticateTokenRequestJson jsonRequest = gson.fromJson(json,
					UserNodeAuthenticateTokenRequestJson.class);
			log.debug("Authenticating token.");

			String orgId = null;
			boolean authenticated = false;
			// A decryption exception is logged and leaves orgId null, so a bad token ends in the
			// failure branch instead of escaping the handler.
			try {
				orgId = EncryptUtil.getOrgIdFromDecryptedToken(jsonRequest.getToken());
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
			UserNodeAuthenticateTokenResponseJson jsonResponse = new UserNodeAuthenticateTokenResponseJson();
			if (orgId != null) {
				// Success is set provisionally and is reversed below if no organization JSON is
				// produced.
				jsonResponse.setAuthenticationSuccess(true);
				authenticated = true;
				// The decrypted token and the organization id are the same value.
				jsonResponse.setDecryptedToken(orgId);
				jsonResponse.setOrganizationId(orgId);
				setOrganizationJson(jsonResponse, orgId);
				if (jsonResponse.getOrganizationJson() == null) {
					authenticated = false;
					log.error("Organization with id" + orgId + "does not exist.");
				}
			}
			// This one branch covers both failure causes, so the response sets the same error and
			// success flag for each.
			if (!authenticated) {
				jsonResponse.setError("authenticationFailure");
				jsonResponse.setAuthenticationSuccess(false);
				log.error(" auth token authentication failed.");
			}
			String jsonStr = gson.toJson(jsonResponse);
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			PerformanceMonitor.endTime("AuthenticateTokenRequestHandler.handleRequest");
		}
	}

	/**
	 * Looks up the organization by id and stores its converted JSON in the response; a null result
	 * there marks the authentication as failed.
	 */
	private void setOrganizationJson(UserNodeAuthenticateTokenResponseJson jsonResponse, String organizationId) {
		Organization organization = userManager.getOrganization(organizationId);
		OrganizationJson orgJson = nodeServiceManager.convertOrganizationJson(organization);
		jsonResponse.setOrganizationJson(orgJson);
	}

	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UserNodeServiceAuthenticateTokenRequestHandler();
		}
		return requestHandler;
	}

}
