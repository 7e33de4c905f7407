/*
 * Handles a request to save dashboard settings. It reads the name, id, numCols and legend
 * parameters and a JSON array of chart data ids, loads the dashboard for the current organization,
 * applies the legend flag and name, and sends the update through the dashboard manager. On success
 * the response body is an empty JSON string. A failure while loading or updating is logged and
 * answered with status 500 and no body.
 */
package com.garnelin.data.dashboard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardOperationResponseJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SaveDashboardSettingsRequestHandler extends RequestHandler {
	
	Logger log = Logger.getLogger(SaveDashboardSettingsRequestHandler.class);
	Gson gson = null;
	
	public SaveDashboardSettingsRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
	    gson = builder.create();
	}

	
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		
		String name = req.getParameter("name");
		String dashboardId = req.getParameter("id");
		String numberOfColumns = req.getParameter("numCols");
	    String displayLegend = req.getParameter("legend");

	    boolean displayLegendBool = false;
	    
	    // The legend flag is true only for exactly "true"; a missing value, "false" or any other
	    // text leaves it false.
	    if (displayLegend == null 
	    		|| displayLegend.equals("false")
	    		)
	    {
	    	displayLegendBool = false;
	    }
	    else if (displayLegend.equals("true"))
	    {
	    	displayLegendBool = true;
	    }
	    
	    List<String> chartDataItemIds = getChartDataItemIds(req);
	    
	    // -1 marks an absent numCols parameter; a non-integer value throws NumberFormatException
	    // here, before the try block.
	    int numColumns = -1;
	    
	    if (numberOfColumns != null)
	    {
	    	numColumns = Integer.parseInt(numberOfColumns);
	    }
	    
	    try {
	    	OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);

	    	GetDashboardOperationResponseJson dashboardResponse = DashboardManagerClient.getDashboard(dashboardId, currentOrganization.getId());
		    	
	    	DashboardJson dashboardJson = dashboardResponse.getDashboardJson();

	    	dashboardJson.setDisplayLegend(displayLegendBool);
	    	dashboardJson.setName(name);
	    	
	    	if (numColumns != -1)
	    	{
	        	dashboardJson.setNumColumns(numColumns);
	    	}
	    	
	    	// The request's name, ids and numColumns, which may be -1, go to the update as they
	    	// are; only the legend flag is read back from the loaded dashboard.
	    	DashboardManagerClient.updateDashboard(dashboardId, name, chartDataItemIds, numColumns, dashboardJson.isDisplayLegend(), currentOrganization.getId());
	    } catch (Exception e1) {
			log.error(e1);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		
		// Gson serializes the empty Java string as the JSON literal "", which becomes the whole
		// body.
		String jsonStr = gson.toJson("");
	    log.debug(jsonStr);
	    
	    res.setContentType("javascript/json");
	    
		try {
			PrintWriter writer = res.getWriter();
			writer.write(jsonStr);

		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Parses the ids parameter as a JSON array of strings; a null or empty parameter gives an
	 * empty list.
	 */
	private List<String> getChartDataItemIds(HttpServletRequest req) {
    	String holderListStr = req.getParameter("ids");
    	
		if (StringUtils.isEmpty(holderListStr))
    	{
    		return new ArrayList<String>();
    	}
	    
    	// The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList of
    	// String elements.
    	Type listType = new TypeToken<ArrayList<String>>(){}.getType();
    	List<String> fileIdList = gson.fromJson(holderListStr, listType);
    	return fileIdList;
    }
		
	
	/**
	 * One shared handler is created on the first getInstance call, and later calls return that
	 * same object.
	 */
	private static RequestHandler requestHandler;
	public static RequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new SaveDashboardSettingsRequestHandler();
		}
		
		return requestHandler;
	}
	
}
