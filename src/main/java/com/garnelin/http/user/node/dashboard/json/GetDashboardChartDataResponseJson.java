/*
 * Response returning a list of DashboardChartDataJson items alongside the inherited dashboard and
 * chart data ids; the list starts empty and the setter stores the caller's list itself.
 */
package com.garnelin.http.user.node.dashboard.json;

import java.util.ArrayList;
import java.util.List;

public class GetDashboardChartDataResponseJson extends
		DashboardOperationResponseJson {

	private List<DashboardChartDataJson> dashboardChartDataList = new ArrayList<DashboardChartDataJson>();

	public List<DashboardChartDataJson> getDashboardChartDataList() {
		return dashboardChartDataList;
	}

	public void setDashboardChartDataList(
			List<DashboardChartDataJson> dashboardChartDataList) {
		this.dashboardChartDataList = dashboardChartDataList;
	}
}
