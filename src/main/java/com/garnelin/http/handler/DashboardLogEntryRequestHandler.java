/*
 * Returns the log-entry page data of one dashboard chart as JSON. The "dashChartId" parameter is
 * resolved within the organization returned by an auth-checked lookup. Only the chart's
 * ResultDataUnitForPageJson is serialized and written.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.ResultDataUnitForPageJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DashboardLogEntryRequestHandler extends RequestHandler {

	Logger log = Logger.getLogger(this.getClass().getName());
	private static RequestHandler requestHandler;
	private Gson gson = new Gson();
	private Configuration configuration = Configuration
			.getInstance();

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		String dashChartId = req.getParameter("dashChartId");  
		try {
			// The chart is looked up within this organization's id, so the id must belong to it.
			OrganizationJson organization = DashboardManagerClient.getOrganizationWithAuthCheck(req);
			DashboardChartDataJson dashboardChartDataJson = DashboardManagerClient.getDashboardChartDataJson(dashChartId, organization.getId());
			ResultDataUnitForPageJson resultDataUnitForPage = dashboardChartDataJson.getResultDataUnitForPage();
            String json = gson.toJson(resultDataUnitForPage);
            log.debug(json);
            res.setContentType("javascript/json");
            try {
		        res.getWriter().write(json);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
			
		} catch (Exception e) {
			// Any lookup or serialization failure is only printed, and no response body is
			// written.
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the handler lazily on the first call and returns that instance afterwards.
	 */
	public static RequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new DashboardLogEntryRequestHandler();
		}
		return requestHandler;
	}

}
