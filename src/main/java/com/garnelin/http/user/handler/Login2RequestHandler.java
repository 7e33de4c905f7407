/*
 * Logs a user in with two calls to the node service. authenticateUser checks the login and
 * password parameters and yields a user id; getUser then fetches that user's record. On success
 * the user is stored in the session, the add-to-report id cookie is cleared and node affinity
 * cookies are set. Service error codes are passed through to the client, with readable messages
 * for an unknown login or a wrong password. Every path ends by writing a SearchRequestNodeResponse
 * as JSON.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.handler.json.SearchRequestNodeResponse;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeGetUserResponseJson;
import com.garnelin.http.user.node.json.UserNodeServiceAuthenticateResponseJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Login2RequestHandler extends UserRequestHandler {
	Logger log = Logger.getLogger(getClass().getName());
	private static UserRequestHandler requestHandler;
	Gson gson = null;

	public Login2RequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		SearchRequestNodeResponse response = new SearchRequestNodeResponse();
		String login = req.getParameter("login");
		String password = req.getParameter("password");
		// Both fields must be non-empty; if either is missing the node service is never called.
		if (StringUtils.isEmpty(login) || StringUtils.isEmpty(password)) {
			response.setError(true);
			response.setErrorCode("formFieldEmpty");
			response.setMessage("Please enter all form fields.");
		} else {
			try {
				UserNodeServiceAuthenticateResponseJson authenticateResponse = UserNodeServiceClient.authenticateUser(login, password);
				if (!StringUtils.isEmpty(authenticateResponse.getError())) {
					response.setError(true);
					// The service's own error string becomes the error code, so a client can tell
					// emailNotPresent from passwordNoMatch; any other string gets the generic
					// server message.
					response.setErrorCode(authenticateResponse.getError());
					if (Constants.emailNotPresent.equals(authenticateResponse.getError())) {
						response.setMessage("No user is registered with login " + login + ".");
					} else if (Constants.passwordNoMatch.equals(authenticateResponse.getError())) {
						response.setMessage("Password is not correct.");
					} else {
						response.setMessage("Server error processing the request, contact system administrator.");
					}
				} else {
					// Reached only when authentication reported no error; the id it returned
					// selects the record, and both flags are passed as false.
					UserNodeGetUserResponseJson userResponse = UserNodeServiceClient.getUser(authenticateResponse.getId(), false, false);
					// An error string or an empty user list both become noUserPresent. The ||
					// short-circuits, and the else branch runs only when both checks pass, so
					// get(0) never sees an empty list.
					if (!StringUtils.isEmpty(userResponse.getError()) || userResponse.getUserJsons().isEmpty()) {
						response.setError(true);
						response.setErrorCode(Constants.noUserPresent);
						response.setMessage("No user present for login " + login + ".");
					} else {
						UserJson user = userResponse.getUserJsons().get(0);
						log.info("User logged in: " + user);
						// These three steps run only on the success path; the session is populated
						// before the cookies are changed on the response.
						UserManagerClient.setSessionStateForUserAfterRegistration(req, user);
						IndexUtil.clearAddToReportIdCookie(res);
						IndexUtil.setNodeAffinityCookies(res);
						response.setMessage("Logged in.");
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				response.setError(true);
				response.setErrorCode("error");
				response.setMessage("Server error processing the request, contact system administrator.");
			}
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
	 * Creates the handler on first use and returns that same instance to every later caller.
	 */
	public static UserRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new Login2RequestHandler();
		}
		return requestHandler;
	}
}
