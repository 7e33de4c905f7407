/*
 * Handles a request to rename a dashboard chart and change its time period. It reads the name, id
 * and timePeriod parameters and loads the chart data for the current organization, either from the
 * cached state holder or from the dashboard manager. It then sets the two fields, saves the chart
 * through the dashboard manager and drops the cache entry. A failure inside the try block is
 * logged and answered with status 500.
 */
package com.garnelin.data.dashboard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.dashboard.DashboardUtil;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SaveDashboardChartDataRequestHandler extends RequestHandler {
	
	Logger log = Logger.getLogger(SaveDashboardChartDataRequestHandler.class);
	Gson gson = null;
	private Cache cache = DashboardChartDataCache.getInstance();

	
	public SaveDashboardChartDataRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
	    gson = builder.create();
	}

	
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		String name = req.getParameter("name");
		String dashboardChartDataId = req.getParameter("id");
		String timePeriodStr = req.getParameter("timePeriod");
	    
	    long timePeriod = 0;
	    
	    // A missing or "undefined" timePeriod leaves the value at 0; a non-numeric value throws
	    // NumberFormatException here, before the try block, so this method does not turn it into a
	    // 500.
	    if (timePeriodStr != null && !timePeriodStr.equals("undefined"))
	    {
	    	timePeriod = Long.parseLong(timePeriodStr);
	    }

	    try {
	    	OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
	    
	    	CacheKey key = DashboardUtil.getDashboardChartDataCacheKey(dashboardChartDataId, currentOrganization);
	    
	    	DashboardChartDataStateHolder dashChartDataState = (DashboardChartDataStateHolder)cache.get(key);

	    	DashboardChartDataJson dashboardChartDataJsonOriginal = null;
	    	
	    	// With no cached state holder for this chart and organization, the chart data is
	    	// fetched from the dashboard manager; otherwise the cached original object is edited
	    	// in place.
	    	if (dashChartDataState == null)
	    	{
		    	dashboardChartDataJsonOriginal = DashboardManagerClient.getDashboardChartDataJson(dashboardChartDataId, currentOrganization.getId());
	    	} 
	    	else
	    	{
	    		dashboardChartDataJsonOriginal = dashChartDataState.getDashboardChartDataJsonOriginal();
	    	}
	    	
	    	dashboardChartDataJsonOriginal.setTimePeriod(timePeriod);
	    	dashboardChartDataJsonOriginal.setName(name); 
	    	
	    	DashboardManagerClient.updateDashboardChartData(dashboardChartDataJsonOriginal, currentOrganization.getId());
	    	
	    	// Drop the cached state so it is rebuilt with the new settings.
	    	cache.put(key, null);
	    } catch (Exception e1) {
			log.error(e1);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	
	
	/**
	 * One shared handler is created on the first getInstance call, and later calls return that
	 * same object.
	 */
	private static RequestHandler requestHandler;
	public static RequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new SaveDashboardChartDataRequestHandler();
		}
		
		return requestHandler;
	}
	
}
