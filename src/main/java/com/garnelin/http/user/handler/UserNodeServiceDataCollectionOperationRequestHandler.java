/*
 * Changes the state of one of an organization's search indexes, as requested by a JSON form
 * parameter. The index is looked up by id within the organization. Only an index that is not
 * flagged as default gets the new state; it is persisted and a change notifier task is then
 * submitted for it. A default index is left untouched, and the response carries an error message
 * instead. In either case a JSON response is written, unless an exception occurs first.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.change.DataChangeNotifierManager;
import com.garnelin.data.change.DataCollectionChangeNotifierTask;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.UserNodeDataCollectionOperationRequestJson;
import com.garnelin.http.user.node.json.UserNodeDataCollectionOperationResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceDataCollectionOperationRequestHandler extends UserNodeServiceRequestHandler {

	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static UserNodeServiceRequestHandler  requestHandler = null; 

	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	Logger log = Logger.getLogger(this.getClass().getName());
	private UserManager userManager= UserManager.getInstance();
	private SearchIndexManager indexManager = SearchIndexManager.getSearchIndexManager();
	private DataChangeNotifierManager dataChangeNotifierManager = DataChangeNotifierManager.getInstance();
	
	private Gson gson = null;
	
	public UserNodeServiceDataCollectionOperationRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
	    gson = builder.create();
	}
	
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try {
			PerformanceMonitor.startTime("UserNodeServiceDataCollectionOperationRequestHandler.handleRequest");
			// Created before any work so that both branches write the same response type; it stays
			// empty on success.
			UserNodeDataCollectionOperationResponseJson jsonResponse = new UserNodeDataCollectionOperationResponseJson();

			String json = req.getParameter("json");

			UserNodeDataCollectionOperationRequestJson jsonRequest = gson.fromJson(json, UserNodeDataCollectionOperationRequestJson.class);
			Organization organization = userManager.getOrganization(jsonRequest.getOrganizationId());
			
			SearchIndex searchIndex = nodeServiceManager.getSearchIndex(jsonRequest.getDataCollectionId(), organization);
			
			// Only a non default index may change its state.
			if (!searchIndex.isDefaultIndex()) {
				// The state comes straight from the request and is set only on the in-memory index
				// until the next line stores it.
				searchIndex.setState(jsonRequest.getDataCollectionState());
				
				log.info("Setting dataCollectionState to :"+ jsonRequest.getDataCollectionState() + " for dataCollection:"  + searchIndex.getPersistanceId());
				
				indexManager.updateSearchIndexForUser(searchIndex, organization);
				// Get a new change notifier task and submit it
				
				DataCollectionChangeNotifierTask dataCollectionChangeNotifierTask = dataChangeNotifierManager.getDataCollectionChangeNotifierTask(searchIndex, organization);
				dataChangeNotifierManager.submitChangeNotifierTask(dataCollectionChangeNotifierTask);
			} else {
				// In this case the index is neither changed nor saved, and no notifier task is
				// created.
				jsonResponse.setError("Changing state of default index not possible.");
			}
			String jsonStr = gson.toJson(jsonResponse);
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);			
			} catch (IOException e) {
				log.error(e.getMessage(), e);				
			}
		} catch (Exception e) {
			// Failures anywhere above, such as a missing organization or index, are printed here
			// and no response body is written.
			e.printStackTrace();
		} finally {
			PerformanceMonitor.endTime("UserNodeServiceDataCollectionOperationRequestHandler.handleRequest");
		}
	}
	
	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UserNodeServiceDataCollectionOperationRequestHandler();
		}
		return requestHandler;
	}
}
