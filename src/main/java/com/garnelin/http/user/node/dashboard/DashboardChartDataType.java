/*
 * Lists the kinds of dashboard item a DashboardChartData can be.
 */
package com.garnelin.http.user.node.dashboard;

public enum DashboardChartDataType {
	CHART,
	LOG_ENTRY,
	DESCRIPTION;
}
