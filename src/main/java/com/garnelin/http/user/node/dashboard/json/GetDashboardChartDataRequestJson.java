/*
 * Request carrying a list of chart data ids, empty by default. It builds directly on
 * UserNodeServiceRequestJson, so it has no dashboard or user fields of its own.
 */
package com.garnelin.http.user.node.dashboard.json;

import com.garnelin.http.user.node.json.UserNodeServiceRequestJson;

import java.util.ArrayList;
import java.util.List;

public class GetDashboardChartDataRequestJson extends
		UserNodeServiceRequestJson {

	private List<String> dashboardChartDataIds = new ArrayList<String>();

	public List<String> getDashboardChartDataIds() {
		return dashboardChartDataIds;
	}

	public void setDashboardChartDataIds(List<String> dashboardChartDataIds) {
		this.dashboardChartDataIds = dashboardChartDataIds;
	}
	
}
