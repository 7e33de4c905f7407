/*
 * Replaces the description of a dashboard chart data entry for the current organization and
 * replies with a JSON AddToDashboardJsonResponse. A DESCRIPTION-typed DashboardChartDataJson is
 * built from the description and chartDataId parameters. Its name is copied from the stored entry
 * before the update is sent through DashboardManagerClient. After that, null is put into
 * DashboardChartDataCache under the entry's key.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.garnelin.data.dashboard.AddToDashboardJsonResponse;
import com.garnelin.data.dashboard.DashboardChartDataCache;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.dashboard.DashboardChartDataType;
import com.garnelin.http.user.node.dashboard.DashboardUtil;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UpdateDescriptionEntryHandler extends RequestHandler {

	private Gson gson = new Gson();

	Logger log = Logger.getLogger(getClass().getName());

	private static UpdateDescriptionEntryHandler handler;

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {

		String description = req.getParameter("description");
		String chartDataId = req.getParameter("chartDataId");

		log.info("Updating description entry.");

		OrganizationJson currentOrganization = UserManagerClient
				.getCurrentOrganization(req, true);
		AddToDashboardJsonResponse response = new AddToDashboardJsonResponse();
		DashboardChartDataJson dashChartDataJson = new DashboardChartDataJson();
		dashChartDataJson.setType(DashboardChartDataType.DESCRIPTION);
		dashChartDataJson.setDescription(description);
		dashChartDataJson.setId(chartDataId);

		// When no description is sent, nothing is read or updated, and the default response is
		// still written.
		if(description != null) {
			try {
				// The stored entry is read only to keep its name, because the object built above
				// holds only type, description and id.
				DashboardChartDataJson dashboardChartDataJsonExisting = DashboardManagerClient.getDashboardChartDataJson(chartDataId, currentOrganization.getId());
				dashChartDataJson.setName(dashboardChartDataJsonExisting.getName());
				DashboardManagerClient.updateDashboardChartData(dashChartDataJson,
						currentOrganization.getId());
				// This runs only when both calls above return without throwing. Any exception in
				// this block turns on the response's error flag.
				DashboardChartDataCache.getInstance().put(DashboardUtil.getDashboardChartDataCacheKey(chartDataId, currentOrganization), null);
			} catch (Exception e) {
				e.printStackTrace();
				response.setError(true);
			}
		}
		
		// The response is written whether or not an error occurred, and a failed write is only
		// logged.
		String jsonStr = gson.toJson(response);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * The instance is created on the first call and the same one is returned after that.
	 */
	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new UpdateDescriptionEntryHandler();
		}

		return handler;
	}

}
