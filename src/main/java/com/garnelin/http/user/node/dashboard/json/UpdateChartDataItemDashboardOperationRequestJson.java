/*
 * Request wrapping one DashboardChartDataJson, shaped like the create request but a separate type.
 * The object is held by reference, so later changes to it show through.
 */
package com.garnelin.http.user.node.dashboard.json;

import com.garnelin.http.user.node.json.UserNodeServiceRequestJson;

public class UpdateChartDataItemDashboardOperationRequestJson extends
		UserNodeServiceRequestJson {

	private DashboardChartDataJson dashboardChartDataJson;
	
	public DashboardChartDataJson getDashboardChartDataJson() {
		return dashboardChartDataJson;
	}

	public void setDashboardChartDataJson(
			DashboardChartDataJson dashboardChartDataJson) {
		this.dashboardChartDataJson = dashboardChartDataJson;
	}

}
