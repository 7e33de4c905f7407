/*
 * Response holding a list of DashboardJson objects alongside the inherited ids; the list starts
 * empty and the setter replaces it by reference.
 */
package com.garnelin.http.user.node.dashboard.json;

import java.util.ArrayList;
import java.util.List;

public class GetAllDashboardsOperationResponseJson extends
		DashboardOperationResponseJson {

	public List<DashboardJson> getDashboardJsons() {
		return dashboardJsons;
	}
	
	public void setDashboardJsons(List<DashboardJson> dashboardJsons) {
		this.dashboardJsons = dashboardJsons;
	}

	private List<DashboardJson> dashboardJsons = new ArrayList<DashboardJson>();
}
