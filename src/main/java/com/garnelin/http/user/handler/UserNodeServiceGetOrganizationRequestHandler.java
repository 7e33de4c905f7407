/*
 * Returns one organization as JSON. handleRequest reads the "organizationId" parameter, loads the
 * organization through UserManager, and converts it with
 * UserNodeServiceManager.convertOrganizationJson. It then writes the wrapped result. Nothing is
 * changed or saved here, and a failed write of the response is logged, not rethrown.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceGetOrganizationRequestHandler extends UserNodeServiceRequestHandler {

	private static UserNodeServiceRequestHandler requestHandler = null;
	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	Logger log = Logger.getLogger(getClass().getName()); 
	private UserManager userManager = UserManager.getInstance();
	
	private Gson  gson = null;
	
	public UserNodeServiceGetOrganizationRequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try{
	    	PerformanceMonitor.startTime("UserNodeServiceGetOrganizationRequestHandler.handleRequest");
			String organizationId = req.getParameter("organizationId");
			// The id is passed on exactly as received; no check for a missing parameter or an
			// unknown organization is made before the conversion.
			Organization organization = userManager.getOrganization(organizationId);
	
			UserNodeGetOrganizationResponseJson jsonResponse = new UserNodeGetOrganizationResponseJson();
			OrganizationJson orgJson = nodeServiceManager.convertOrganizationJson(organization);
			jsonResponse.setOrganizationJson(orgJson);
			// Serialized with the same Gson instance that is built in the constructor.
			String jsonStr = gson.toJson(jsonResponse);
	        log.debug(jsonStr);
	        res.setContentType("javascript/json");
	        try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}finally{
			PerformanceMonitor.endTime("UserNodeServiceGetOrganizationRequestHandler.handleRequest");
		}
	}

		
	/**
	 * Creates the one instance on the first call and reuses it afterwards.
	 */
	public static UserNodeServiceRequestHandler getInstance(){
		if(requestHandler == null){
			requestHandler = new UserNodeServiceGetOrganizationRequestHandler();
		}
		return requestHandler;
	}
}
