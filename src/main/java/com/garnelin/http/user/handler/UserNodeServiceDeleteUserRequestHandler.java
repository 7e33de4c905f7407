/*
 * Deletes the users named in a request. handleRequest parses the "userIds" parameter as a JSON
 * string list and looks each user up as known or anonymous. For each user found, it removes the
 * user's id from the user's first organization, saves that organization and then deletes the user.
 * Users not found are skipped silently, and a failure on one user records an error without
 * stopping the loop. The JSON response is written after all ids are processed.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Constants;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceDeleteUserRequestHandler extends UserNodeServiceRequestHandler {

	private static UserNodeServiceRequestHandler requestHandler = null;
	Logger log = Logger.getLogger(getClass().getName()); 
	private UserManager userManager = UserManager.getInstance();
	
	private Gson  gson = null;
	
	public UserNodeServiceDeleteUserRequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try{
	    	PerformanceMonitor.startTime("UserNodeServiceDeleteUserRequestHandler.handleRequest");
			List<String> users = getUserIdList(req);
			String isAnonymous = req.getParameter("isAnonymous");
			String userLoginState = Constants.USER_KNOWN;
			// Only the exact string "true" selects anonymous lookup; a missing parameter or "TRUE"
			// keeps the known-user state.
			if("true".equals(isAnonymous)){
				userLoginState = Constants.USER_ANONYMOUS;
			}
		
		
			UserNodeServiceResponseJson jsonResponse = new UserNodeServiceResponseJson();
			for(String userId: users){
				User user = userManager.getUser(userId, userLoginState);
				if(user != null){
					log.info("Deleting user: " + userId);
					// Only the first organization in the user's list is updated, so membership in
					// any later organization is left as it is.
					String organizationId = user.getOrganizationList().get(0);
					Organization organization = userManager.getOrganization(organizationId);
					organization.getUsers().remove(user.getPersistanceId());
					// The organization is saved before the user is deleted; if updateOrganization
					// throws, deleteUser is skipped for that user.
					try {
						userManager.updateOrganization(organization);
						userManager.deleteUser(user);
					} catch (Exception e) {
						e.printStackTrace();
						jsonResponse.setError("Error deleting user with id:" + user.getPersistanceId());
					}
				}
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
			 PerformanceMonitor.endTime("UserNodeServiceDeleteUserRequestHandler.handleRequest");
		}
	}
	

	public static UserNodeServiceRequestHandler getInstance(){
		if(requestHandler == null){
			requestHandler = new UserNodeServiceDeleteUserRequestHandler();
		}
		return requestHandler;
	}
	
	private List<String> getUserIdList(HttpServletRequest req){
		// The anonymous TypeToken subclass keeps the ArrayList<String> type argument, so Gson
		// builds a list of strings from input such as ["u1","u2"].
		Type listType = new TypeToken<ArrayList<String>>() {}.getType();	
		String json = req.getParameter("userIds");
		List<String> userIdList = gson.fromJson(json, listType);
		return userIdList;
	}


}
