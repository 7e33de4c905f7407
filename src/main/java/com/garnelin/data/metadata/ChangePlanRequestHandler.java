/*
 * Handles a plan change request. The new plan arrives as JSON in the "json" parameter and is
 * applied to the current organization only when the user is a super admin or their search state
 * marks them as a temporary super admin. The outcome goes back as a serialized
 * GenericJsonResponse. On success the response carries no error, and the organization is fetched
 * again but used only in the log line.
 */
package com.garnelin.data.metadata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.handler.UserRequestHandler;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.PlanDataJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ChangePlanRequestHandler extends UserRequestHandler {
	Logger log = Logger.getLogger(ChangePlanRequestHandler.class);

	private static ChangePlanRequestHandler handler;

	private ChangePlanRequestHandler() {
	}

	public static ChangePlanRequestHandler getInstance() {
		if (handler == null)
			handler = new ChangePlanRequestHandler();
		return handler;
	}

	@Override
	public void handleRequest(HttpServletRequest req,
			HttpServletResponse res, String action) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();

		String json = req.getParameter("json");
		PlanDataJson planDataJson = gson.fromJson(json, PlanDataJson.class);

		OrganizationJson currentOrganization = UserManagerClient
				.getCurrentOrganization(req, true);
		UserJson currentUser = UserManagerClient.getCurrentUser(req, false);
		GenericJsonResponse responseJson = new GenericJsonResponse();
		// Any exception in this block, whether from the permission lookup or the remote plan
		// change, becomes the same generic "Error changing plan" response.
		try {
			SearchUserState state = IndexUtil.getSearchUserState(req);
			if (currentUser.getPermissions().isSuperAdmin()
					|| state.isTempSuperAdmin()) {
				UserNodeServiceClient.changePlan(planDataJson,
						currentOrganization.getId());
				currentOrganization = UserManagerClient
						.getCurrentOrganization(req, false);
			} else {
				responseJson.setError(true);
				responseJson
						.setErrorMessage("Only super admin can change the plan.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			responseJson.setError(true);
			responseJson.setErrorMessage("Error changing plan");
		}
		// This runs on success, denial and failure alike, so the log line alone does not show
		// whether the change happened.
		log.info("Change plan for organization:" + currentOrganization
				+ " new plan:" + planDataJson);

		String jsonStr = gson.toJson(responseJson);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		// If writing fails, the error is only logged and the client receives no body.
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

	}
}
