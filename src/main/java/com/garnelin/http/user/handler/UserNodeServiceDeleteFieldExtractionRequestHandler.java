/*
 * Removes field-extraction definitions from a data collection's search index. handleRequest reads
 * a JSON request from the "json" parameter, loads the organization and its search index, and drops
 * each listed FieldInfo by id. It then saves the index and submits a change-notifier task for that
 * index and organization. The result goes back as JSON and carries an error message only when the
 * save or the notification step throws. One shared instance comes from getInstance.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.change.DataChangeNotifierManager;
import com.garnelin.data.change.DataCollectionChangeNotifierTask;
import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.persistance.id.IdGenerator;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.UserNodeDeleteFieldExtractionRequestJson;
import com.garnelin.http.user.node.json.UserNodeDeleteFieldExtractionResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceDeleteFieldExtractionRequestHandler extends UserNodeServiceRequestHandler {

	/**
	 * Holds the single handler handed out by getInstance; null until the first call.
	 */
	private static UserNodeServiceRequestHandler requestHandler = null;
	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	Logger log = Logger.getLogger(getClass().getName()); 
	private UserManager userManager = UserManager.getInstance();
	private IdGenerator idGenerator = TimeBasedIdGenerator.getInstance();
	private DataChangeNotifierManager dataChangeNotifierManager = DataChangeNotifierManager.getInstance();
	/**
	 * Built once in the constructor and used both to parse the request and to write the response.
	 */
	private Gson  gson = null;
	
	public UserNodeServiceDeleteFieldExtractionRequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try{
	    	PerformanceMonitor.startTime("UserNodeServiceDeleteFieldExtractionRequestHandler.handleRequest");
			String json = req.getParameter("json");
			// The parameter must hold the request JSON; its organization id, data-collection id
			// and field-id list drive the rest of the method.
			UserNodeDeleteFieldExtractionRequestJson jsonRequest = gson.fromJson(json,UserNodeDeleteFieldExtractionRequestJson.class);
	
			UserNodeDeleteFieldExtractionResponseJson jsonResponse = new UserNodeDeleteFieldExtractionResponseJson();
			Organization organization = userManager.getOrganization(jsonRequest.getOrganizationId());
		
			SearchIndex searchIndex = null;
			searchIndex = nodeServiceManager.getSearchIndex(jsonRequest.getDataCollectionId(), organization);
			List<String> fieldIds = jsonRequest.getFieldIds();
			// Each id is matched against the index's current list, so an id already removed
			// earlier in the same request no longer matches; an id with no match yields null, and
			// that null is what gets passed to remove.
			for(String fieldId : fieldIds){
				FieldInfo fieldInfo = getFieldInfoWithId(fieldId, searchIndex.getFieldInfos());
				searchIndex.getFieldInfos().remove(fieldInfo);
			}
			
			// Saving comes before notifying, so if updateSearchIndex throws, no notifier task is
			// built and the client gets the error text instead.
			try {
				nodeServiceManager.updateSearchIndex(searchIndex, organization);
				DataCollectionChangeNotifierTask dataCollectionChangeNotifierTask = dataChangeNotifierManager.getDataCollectionChangeNotifierTask(searchIndex, organization);
				dataChangeNotifierManager.submitChangeNotifierTask(dataCollectionChangeNotifierTask);  
			} catch (Exception e1) {
				e1.printStackTrace();
				jsonResponse.setError("Error removing FieldInfo");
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
			 PerformanceMonitor.endTime("UserNodeServiceDeleteFieldExtractionRequestHandler.handleRequest");
		}
	}

	
	/**
	 * Linear search by exact id equality; returns the first match, or null when none matches.
	 */
	private FieldInfo getFieldInfoWithId(String fieldId, List<FieldInfo> fieldInfos){
		for(FieldInfo fieldInfo : fieldInfos){
			if(fieldInfo.getId().equals(fieldId)){
				return fieldInfo;
			}
		}
		return null;
	}

	/**
	 * Creates the handler on the first call and returns that same object afterwards.
	 */
	public static UserNodeServiceRequestHandler getInstance(){
		if(requestHandler == null){
			requestHandler = new UserNodeServiceDeleteFieldExtractionRequestHandler();
		}
		return requestHandler;
	}

	
}
