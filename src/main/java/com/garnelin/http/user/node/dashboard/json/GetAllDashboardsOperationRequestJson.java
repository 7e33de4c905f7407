/*
 * Extends the dashboard request with a second list of dashboard ids. This list is kept apart from
 * the inherited dashboardItemIds and starts empty.
 */
package com.garnelin.http.user.node.dashboard.json;

import java.util.ArrayList;
import java.util.List;

public class GetAllDashboardsOperationRequestJson extends
		DashboardOperationRequestJson {

	private List<String> dashboardrIds = new ArrayList<String>();
	
	public List<String> getDashboardrIds() {
		return dashboardrIds;
	}
	
	public void setDashboardrIds(List<String> dashboardrIds) {
		this.dashboardrIds = dashboardrIds;
	}

}
