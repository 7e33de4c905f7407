/*
 * Plain response bean that adds an int count and a dashboard name to the inherited dashboard and
 * chart data ids; unset values stay 0 and null.
 */
package com.garnelin.http.user.node.dashboard.json;

public class AddChartItemToDashboardOperationResponseJson extends
		DashboardOperationResponseJson {

	private int numEntries;
	private String dashboardName;

	public int getNumEntries() {
		return numEntries;
	}

	public void setNumEntries(int numEntries) {
		this.numEntries = numEntries;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public void setDashboardName(String dashboardName) {
		this.dashboardName = dashboardName;
	}
}
