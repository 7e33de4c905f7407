/*
 * Changes the extraction regex of existing fields in a data collection's search index.
 * handleRequest reads the request JSON and loads the organization and index. For each
 * FieldInfoJson it finds the FieldInfo with the same id and sets that field's regex. The index is
 * then saved and a change-notifier task is submitted. The response lists the ids actually edited
 * and carries an error text when any id is unknown or the save fails. It reuses the
 * create-field-extraction request and response types.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.change.DataChangeNotifierManager;
import com.garnelin.data.change.DataCollectionChangeNotifierTask;
import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.index.http.FieldInfoJson;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.UserNodeCreateFieldExtractionRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateFieldExtractionResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceEditFieldExtractionRequestHandler extends UserNodeServiceRequestHandler {

	private static UserNodeServiceRequestHandler requestHandler = null;
	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	Logger log = Logger.getLogger(getClass().getName()); 
	private UserManager userManager = UserManager.getInstance();
	private DataChangeNotifierManager dataChangeNotifierManager = DataChangeNotifierManager.getInstance();
	private Gson  gson = null;
	
	public UserNodeServiceEditFieldExtractionRequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try{
	    	PerformanceMonitor.startTime("UserNodeServiceEditFieldExtractionRequestHandler.handleRequest");
			String json = req.getParameter("json");
			// Only the organization id, the data-collection id and the field-info list of the
			// create request type are read here.
			UserNodeCreateFieldExtractionRequestJson jsonRequest = gson.fromJson(json,UserNodeCreateFieldExtractionRequestJson.class);
	
			UserNodeCreateFieldExtractionResponseJson jsonResponse = new UserNodeCreateFieldExtractionResponseJson();
			Organization organization = userManager.getOrganization(jsonRequest.getOrganizationId());
		
			SearchIndex searchIndex = null;
			searchIndex = nodeServiceManager.getSearchIndex(jsonRequest.getDataCollectionId(), organization);
			List<FieldInfoJson> fieldInfoList = jsonRequest.getFieldInfoList();
			// Worked case: ids [a, x] where only a exists gives fieldIdList [a] and an error text,
			// and a is still saved with its new regex.
			for(FieldInfoJson fieldInfoJson:fieldInfoList){
				FieldInfo fieldInfo = getFieldWithId(fieldInfoJson.getId(), searchIndex.getFieldInfos());
				// An unknown id does not abort the loop; the remaining entries are still applied.
				if(fieldInfo == null){
					jsonResponse.setError("Error Editing FieldInfo");
					continue;
				}
				// Only fieldRegex is copied from the request; any other values in the
				// FieldInfoJson are not used.
				fieldInfo.setFieldRegex(fieldInfoJson.getFieldRegex());
				jsonResponse.getFieldIdList().add(fieldInfo.getId());
			}
			
			// The index is saved even when some ids were unknown, and notification follows only a
			// successful save.
			try {
				nodeServiceManager.updateSearchIndex(searchIndex, organization);
				DataCollectionChangeNotifierTask dataCollectionChangeNotifierTask = dataChangeNotifierManager.getDataCollectionChangeNotifierTask(searchIndex, organization);
				dataChangeNotifierManager.submitChangeNotifierTask(dataCollectionChangeNotifierTask);  
			} catch (Exception e1) {
				e1.printStackTrace();
				jsonResponse.setError("Error Editing FieldInfo");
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
			 PerformanceMonitor.endTime("UserNodeServiceEditFieldExtractionRequestHandler.handleRequest");
		}
	}

	
	/**
	 * Returns the first FieldInfo whose id equals the given id, or null when none does.
	 */
	private FieldInfo getFieldWithId(String id, List<FieldInfo> fieldInfos){
		for(FieldInfo fieldInfo : fieldInfos){
			if(fieldInfo.getId().equals(id)){
				return fieldInfo;
			}
		}
		return null;
	}

	public static UserNodeServiceRequestHandler getInstance(){
		if(requestHandler == null){
			requestHandler = new UserNodeServiceEditFieldExtractionRequestHandler();
		}
		return requestHandler;
	}
}
