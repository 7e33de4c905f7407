/*
 * Deletes the user named by the userId request parameter through UserNodeServiceClient and answers
 * with a SearchRequestNodeResponse serialised as JSON. An empty id, a non-empty error string from
 * the node service and a thrown exception each set the error flag, an error code and a message.
 * Only a clean delete sets the success message. getInstance hands out one shared handler.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.http.user.handler.json.SearchRequestNodeResponse;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DeleteUserRequestHandler extends UserRequestHandler {
	Logger log = Logger.getLogger(getClass().getName());
	/**
	 * Filled once by getInstance and returned on every later call.
	 */
	private static UserRequestHandler requestHandler;
	Gson gson = null;

	public DeleteUserRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		SearchRequestNodeResponse response = new SearchRequestNodeResponse();
		String userId = req.getParameter("userId");
		if (StringUtils.isEmpty(userId)) {
			response.setError(true);
			response.setErrorCode("formFieldEmpty");
			response.setMessage("User id is empty.");
		} else {
			try {
				// Success is judged by getError() on the returned object, not by the absence of an
				// exception, so a service-side failure arrives here as a string.
				UserNodeServiceResponseJson deleteResponse = UserNodeServiceClient.deleteUser(userId, false);
				if (!StringUtils.isEmpty(deleteResponse.getError())) {
					response.setError(true);
					response.setErrorCode("error");
					response.setMessage(deleteResponse.getError());
				} else {
					log.info("Deleted user " + userId);
					response.setMessage("User deleted.");
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				response.setError(true);
				response.setErrorCode("error");
				response.setMessage("Error deleting user " + userId + ".");
			}
		}
		// Serialisation and writing run on every branch, so the client always receives a body; an
		// IOException while writing is only logged.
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
	 * Builds the handler on the first call and returns that same object afterwards, so all
	 * requests share its Gson and logger.
	 */
	public static UserRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new DeleteUserRequestHandler();
		}
		return requestHandler;
	}
}
