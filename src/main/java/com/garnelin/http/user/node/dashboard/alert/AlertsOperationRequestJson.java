/*
 * Request body the alerts handler parses from the json parameter. The inherited dashboard item ids
 * choose the chart data and chartInfoId chooses the map entry. chartInfoAlert or alertInfo then
 * carries the new value, depending on the operation.
 */
package com.garnelin.http.user.node.dashboard.alert;

import com.garnelin.http.user.node.dashboard.alerts.AlertInfo;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;
import com.garnelin.http.user.node.dashboard.json.DashboardOperationRequestJson;

public class AlertsOperationRequestJson extends DashboardOperationRequestJson{

	private ChartInfoAlert chartInfoAlert;
	private AlertInfo alertInfo;
	private String chartInfoId;
	/**
	 * Filled in by Gson, but the handler branches on the separate operation request parameter, not
	 * on this field.
	 */
	private AlertOperation  operation;


	public ChartInfoAlert getChartInfoAlert() {
		return chartInfoAlert;
	}


	public void setChartInfoAlert(ChartInfoAlert chartInfoAlert) {
		this.chartInfoAlert = chartInfoAlert;
	}


	public AlertOperation getOperation() {
		return operation;
	}


	public void setOperation(AlertOperation operation) {
		this.operation = operation;
	}


	public String getChartInfoId() {
		return chartInfoId;
	}


	public void setChartInfoId(String chartInfoId) {
		this.chartInfoId = chartInfoId;
	}


	public AlertInfo getAlertInfo() {
		return alertInfo;
	}


	public void setAlertInfo(AlertInfo alertInfo) {
		this.alertInfo = alertInfo;
	}


	
}
