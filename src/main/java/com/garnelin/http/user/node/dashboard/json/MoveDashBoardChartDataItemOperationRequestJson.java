/*
 * Request naming a chart data item id plus source and destination dashboard ids, each a plain
 * string that is null until set. The class only stores them and does not check that the two
 * dashboards differ.
 */
package com.garnelin.http.user.node.dashboard.json;

import com.garnelin.http.user.node.json.UserNodeServiceRequestJson;

public class MoveDashBoardChartDataItemOperationRequestJson extends
		UserNodeServiceRequestJson {

	private String sourceDashboardId;
	
	private String desitnationDashboardId;

	public String getSourceDashboardId() {
		return sourceDashboardId;
	}

	public void setSourceDashboardId(String sourceDashboardId) {
		this.sourceDashboardId = sourceDashboardId;
	}

	public String getDesitnationDashboardId() {
		return desitnationDashboardId;
	}

	public void setDesitnationDashboardId(String desitnationDashboardId) {
		this.desitnationDashboardId = desitnationDashboardId;
	}

	public String getChartDataItemId() {
		return chartDataItemId;
	}

	public void setChartDataItemId(String chartDataItemId) {
		this.chartDataItemId = chartDataItemId;
	}

	private String chartDataItemId;
	
}
