/*
 * Response carrying one DashboardJson, null until set, plus the inherited dashboard and chart data
 * ids.
 */
package com.garnelin.http.user.node.dashboard.json;

public class GetDashboardOperationResponseJson extends
		DashboardOperationResponseJson {
	
	private DashboardJson dashboardJson;

	public DashboardJson getDashboardJson() {
		return dashboardJson;
	}

	public void setDashboardJson(DashboardJson dashboardJson) {
		this.dashboardJson = dashboardJson;
	}
}
