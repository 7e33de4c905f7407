/*
 * Updates a user from the "json" request parameter. The user is loaded by id, with a login state
 * derived from the request's anonymous flag. Up to three independently flagged sections are then
 * applied to it: basic info, basic permissions and data collection assignment. The user is then
 * saved and returned. The reply includes the converted user built from the in-memory object, so it
 * reflects the applied changes even when the save reported an error.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeUpdateUserRequestJson;
import com.garnelin.http.user.node.json.UserNodeUpdateUserResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceUpdateUserRequestHandler extends UserNodeServiceRequestHandler {

	Logger log = Logger.getLogger(this.getClass().getName());
	private UserManager userManager = UserManager.getInstance();
	private static UserNodeServiceRequestHandler requestHandler;
	private Gson gson = null;

	public UserNodeServiceUpdateUserRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res,
			String action) {
		User user = null;

		try {
			PerformanceMonitor
					.startTime("UserNodeServiceUpdateUserRequestHandler.handleRequest");
			String json = req.getParameter("json");
			UserNodeUpdateUserRequestJson jsonRequest = gson.fromJson(json,
					UserNodeUpdateUserRequestJson.class);
			UserNodeUpdateUserResponseJson jsonResponse = new UserNodeUpdateUserResponseJson();

			// The request's anonymous flag is turned into a login state by IndexUtil and passed
			// with the id to the lookup.
			user = userManager.getUser(jsonRequest.getUserId(), IndexUtil
					.getUserLoginState(jsonRequest.isAnonymous()));

			log.debug("Updating user:" + user.getPersistanceId());

			// Each flag gates its own block; a request with none set still saves and returns the
			// user unchanged.
			if (jsonRequest.isBasicInfoUpdate()) {
				// All four fields are copied from the request whenever this flag is set.
				user.setEmail(jsonRequest.getEmail());
				user.setFirstName(jsonRequest.getFirstName());
				user.setLastName(jsonRequest.getLastName());
				user.setPhone(jsonRequest.getPhone());
			}

			if (jsonRequest.isBasicPermissionsUpdate()) {
				user.getPermissions().setAddRemoveData(
						jsonRequest.getPermissions().isAddRemoveData());
				// Only internal users take the admin flag from the request; any other user is set
				// to admin regardless of what was sent.
				if (user.isInternalUser()) {
					user.getPermissions().setAdmin(
							jsonRequest.getPermissions().isAdmin());
				} else {
					user.getPermissions().setAdmin(true);
				}

				user.getPermissions().setProvideAccessToNewDataCollections(
						jsonRequest.getPermissions()
								.isProvideAccessToNewDataCollections());

			}

			if (jsonRequest.isDataCollectionAssignmentUpdate()) {
				// Clearing first makes this a full replacement: an empty list in the request
				// removes every assignment.
				user.getPermissions().getDataCollectionsAccessable().clear();
				user.getPermissions().getDataCollectionsAccessable().addAll(
						jsonRequest.getPermissions()
								.getDataCollectionsAccessable());

			}

			try {
				userManager.updateUser(user);
			} catch (Exception e) {
				jsonResponse.setError("error");
				e.printStackTrace();
			}

			UserJson userJson = userManager.convertUserJson(user);

			jsonResponse.setUserJson(userJson);

			String jsonStr = gson.toJson(jsonResponse);
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			PerformanceMonitor
					.endTime("UserNodeServiceUpdateUserRequestHandler.handleRequest");
		}
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UserNodeServiceUpdateUserRequestHandler();
		}
		return requestHandler;
	}
}
