/*
 * Deletes a search index, also called a data collection, from an organization at the request of a
 * JSON form parameter. The id is removed from the organization's index list and from every member
 * user's accessible collections. The organization is then saved, and the index itself is deleted
 * last. Any failure outside the per-user saves is logged and answered with HTTP 500.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.UserNodeDeleteDataCollectionRequestJson;
import com.garnelin.http.user.node.json.UserNodeDeleteDataCollectionResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceDeleteDataCollectionRequestHandler extends UserNodeServiceRequestHandler {

	private static UserNodeServiceRequestHandler  requestHandler = null; 

	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	Logger log = Logger.getLogger(this.getClass().getName());
	private UserManager userManager= UserManager.getInstance();
	private SearchIndexManager indexManager = SearchIndexManager.getSearchIndexManager();
	private Gson gson = null;
	
	public UserNodeServiceDeleteDataCollectionRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
	    gson = builder.create();
	}
	
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try {
			PerformanceMonitor.startTime("UserNodeServiceDeleteDataCollectionRequestHandler.handleRequest");

			String json = req.getParameter("json");

			UserNodeDeleteDataCollectionRequestJson jsonRequest = gson.fromJson(json, UserNodeDeleteDataCollectionRequestJson.class);
			Organization organization = userManager.getOrganization(jsonRequest.getOrganizationId());
			
			// List.remove returns false and leaves the list as it is when the id is not present,
			// so a repeated request does not fail here.
			organization.getSearchIndexIdList().remove(jsonRequest.getDataCollectionId());
			
			/*
			 * Delete the index from every user's permissions
			 */
			deleteDataCollectionsFromAllUsersPermissions(organization.getUsers(), jsonRequest.getDataCollectionId(), organization.isAnonymous());
			
			// update organization
			userManager.updateOrganization(organization);
			
			// Delete the search index itself.
			indexManager.deleteSearchIndex(jsonRequest.getDataCollectionId(), organization);

			UserNodeDeleteDataCollectionResponseJson jsonResponse = new UserNodeDeleteDataCollectionResponseJson();
			String jsonStr = gson.toJson(jsonResponse);
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);			
			} catch (IOException e) {
				log.error(e.getMessage(), e);				
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			PerformanceMonitor.endTime("UserNodeServiceDeleteDataCollectionRequestHandler.handleRequest");
		}
	}
	/**
	 * Loads each listed user, with the login state derived from the organization's anonymous flag,
	 * and strips the collection id from that user's permissions.
	 */
	private void deleteDataCollectionsFromAllUsersPermissions(List<String> users, String dataCollectionId, boolean isAnonymous) {
		for (String userId : users) {
			User user = userManager.getUser(userId, IndexUtil.getUserLoginState(isAnonymous));
			boolean removed = user.getPermissions().getDataCollectionsAccessable().remove(dataCollectionId);
			// Only users who actually had access are saved again; users without the id are left as
			// they were.
			if (removed) {
				// Persist new user data
				try {
					userManager.updateUser(user);
				} catch (Exception e) {
					// A failed save for one user is printed and the loop continues with the
					// remaining users, so the request can still succeed.
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Creates the handler on the first call and returns that same object on every later call.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UserNodeServiceDeleteDataCollectionRequestHandler();
		}
		return requestHandler;
	}
}
