/*
 * Logs a user out by invalidating any existing session and starting a fresh anonymous one through
 * UserManagerClient. The new session's user is flagged as anonymous after logout. If a successURL
 * parameter is present the handler redirects there instead of writing JSON. Otherwise it writes a
 * SearchRequestNodeResponse, which reports any failure caught during the logout steps.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.handler.json.SearchRequestNodeResponse;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LogoutRequestHandler extends UserRequestHandler {
	Logger log = Logger.getLogger(getClass().getName());
	private static UserRequestHandler requestHandler;
	Gson gson = null;

	public LogoutRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		SearchRequestNodeResponse response = new SearchRequestNodeResponse();
		try {
			// getSession(false) returns null when no session exists, so nothing is invalidated and
			// no session is created at this point.
			HttpSession session = req.getSession(false);
			if (session != null) {
				log.info("Logging out user: " + session.getAttribute(Constants.USER));
				session.invalidate();
			}
			// a fresh session with an anonymous user, marked as anonymous after logout
			UserManagerClient.initializeUser(req, res);
			// Reads the user back from the current session; if nothing is stored under
			// Constants.USER, the next line throws and the catch turns it into an error response.
			UserJson user = (UserJson) req.getSession().getAttribute(Constants.USER);
			user.setAnonymousAfterLogout(true);
			req.getSession().setAttribute(Constants.USER, user);
			IndexUtil.clearAddToReportIdCookie(res);
			response.setMessage("Logged out.");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response.setError(true);
			response.setErrorCode("error");
			response.setMessage("Server error processing the request, contact system administrator.");
		}
		// The redirect is taken whether or not logout succeeded, and the return keeps the JSON
		// body from also being written.
		String successURL = req.getParameter("successURL");
		if (successURL != null) {
			redirectToSuccessURL(req, res, successURL);
			return;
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
	 * Creates the handler on first use and returns the same object afterwards.
	 */
	public static UserRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new LogoutRequestHandler();
		}
		return requestHandler;
	}
}
