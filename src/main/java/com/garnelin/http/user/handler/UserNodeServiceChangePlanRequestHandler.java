/*
 * Handles a request to switch an organization to a new plan. The "json" request parameter is
 * parsed into the request object, and the organization is looked up by its id. The new plan is
 * resolved from the plan data, the current plan is swapped out and the old one is appended to the
 * plan history. The organization is then persisted and a change-notifier task is submitted. A JSON
 * response is written back, carrying an error code if persisting or notifying threw.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.change.DataChangeNotifierManager;
import com.garnelin.data.change.OrganizationChangeNotifierTask;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.OrganizationPlanData;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.PlanDataJson;
import com.garnelin.http.user.node.json.UserNodeChangePlanDataRequestJson;
import com.garnelin.http.user.node.json.UserNodeChangePlanDataResponseJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceChangePlanRequestHandler extends UserNodeServiceRequestHandler {
 
	Logger log = Logger.getLogger(UserNodeServiceChangePlanRequestHandler.class);
	private UserManager userManager = UserManager.getInstance();
	private static UserNodeServiceChangePlanRequestHandler handler;
	private Gson gson = null;
	private DataChangeNotifierManager dataChangeNotifierManager = DataChangeNotifierManager.getInstance();

	/**
	 * Private, so instances come only from getInstance; the one default Gson built here both
	 * parses requests and serializes responses.
	 */
	private UserNodeServiceChangePlanRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}
	
	/**
	 * Creates the handler on the first call and returns that same instance on every later call.
	 */
	public static UserNodeServiceChangePlanRequestHandler getInstance() {
		if (handler == null) {
			handler = new UserNodeServiceChangePlanRequestHandler();
		}
		return handler;
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		String json = req.getParameter("json");
		UserNodeChangePlanDataRequestJson planDataJsonRequest = gson.fromJson(json, UserNodeChangePlanDataRequestJson.class);
		PlanDataJson planDataJson = planDataJsonRequest.getPlanDataJson();	
		Organization organization = userManager.getOrganization(planDataJsonRequest.getOrganizationId());
		log.info("Change plan for organization:" + organization + " new plan:" + planDataJsonRequest +
				" previous plan: " + organization.getCurrentPlan());
		// The plan JSON is turned into plan data through userManager before anything on the
		// organization is touched.
		OrganizationPlanData newPlan = userManager.getOrganizationPlanData(planDataJson);
		// The previous plan must be read before setCurrentPlan, or the history would receive the
		// new plan instead of the old one.
		OrganizationPlanData previousPlan = organization.getCurrentPlan();
		organization.setCurrentPlan(newPlan);
		organization.getPlanHistory().add(previousPlan);
		UserNodeChangePlanDataResponseJson responseJson = new UserNodeChangePlanDataResponseJson();
		try {
			// Persisting comes first; if it throws, no notifier task is submitted and the response
			// carries "ErrorChangingPlan". The plan swap made above stays on the in-memory
			// organization.
			userManager.updateOrganization(organization);
			OrganizationChangeNotifierTask organizationChangeNotifierTask = dataChangeNotifierManager.getOrganizationChangeNotifierTask(organization);
			dataChangeNotifierManager.submitChangeNotifierTask(organizationChangeNotifierTask);
		}
		catch (Exception e) {
			e.printStackTrace();
			responseJson.setError("ErrorChangingPlan");
		}
		// On success no error is set, so the response holds only what a fresh response object
		// carries.
		String jsonStr = gson.toJson(responseJson);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
}
