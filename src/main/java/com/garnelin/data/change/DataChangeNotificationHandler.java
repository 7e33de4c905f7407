/*
 * Receives a data change notification over HTTP, decodes it with Gson from the "json" request
 * parameter, and hands a matching task to the DataChangeNotificationHandlerManager pool. The
 * request returns without waiting for the change to be applied. The changed data type picks the
 * task: organization changes and search index changes each get their own task, and any other type
 * is dropped without a log entry. A single instance is created in the static block and returned by
 * getInstance.
 */
package com.garnelin.data.change;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.handler.DataHubAddDataHandler;
import com.garnelin.data.hub.handler.DataHubRequestHandler;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.user.Organization;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DataChangeNotificationHandler extends DataHubRequestHandler {

	private static final long serialVersionUID = 1L;
	
	private DataChangeNotificationHandlerManager manager = DataChangeNotificationHandlerManager.getInstance();
	
	static Logger log;
	Gson gson = null;
	
	static {
		log = Logger.getLogger(DataHubAddDataHandler.class);
		handler = new DataChangeNotificationHandler();
	}

	public DataChangeNotificationHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();		
	}
	
	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		
		String jsonStr = req.getParameter("json");
		DataChangeNotificationRequest request = gson.fromJson(jsonStr, DataChangeNotificationRequest.class);
		

		DataChangeNotificationHandlerTask notificationHandlerTask = null;
		if(request.getChangedDataType().equals(Organization.PERSISTANCE_TYPE)) {
			notificationHandlerTask = new OrganizationChangeNotificationHandlerTask();
			notificationHandlerTask.setRequest(request);
		}
		else if(request.getChangedDataType().equals(SearchIndex.PERSISTANCE_TYPE)) {
			notificationHandlerTask = new DataCollectionChangeNotificationHandlerTask();
			notificationHandlerTask.setRequest(request);
		}
		
		
		// The task is null when the type matched neither branch; then nothing is submitted and no
		// response body is written.
		if(notificationHandlerTask != null) {
			manager.submitChangeNotificationHandlerTask(notificationHandlerTask);
		}
		
				
	}
	
	private static DataChangeNotificationHandler handler;
	
	public static DataChangeNotificationHandler getInstance() {
		return handler;
	}


}
