/*
 * Base response bean for dashboard operations, holding a dashboard id and a chart data id that are
 * both null until set. The add-item, get-all, get-one and get-chart-data responses extend it.
 */
package com.garnelin.http.user.node.dashboard.json;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class DashboardOperationResponseJson extends UserNodeServiceResponseJson {

	private String dashboardId;
	
	private String dashBoardChartDataId;

	public String getDashboardId() {
		return dashboardId;
	}

	public void setDashboardId(String dashboardId) {
		this.dashboardId = dashboardId;
	}

	public String getDashBoardChartDataId() {
		return dashBoardChartDataId;
	}

	public void setDashBoardChartDataId(String dashBoardChartDataId) {
		this.dashBoardChartDataId = dashBoardChartDataId;
	}
	
}
