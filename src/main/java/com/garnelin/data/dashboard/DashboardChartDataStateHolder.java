/*
 * Mutable state for one dashboard chart. It holds the session used for the chart's searches and
 * three versions of its definition: original, live and temp. It also holds the last refresh time
 * and the search-in-progress and alert flags. Every member is a plain getter or setter with no
 * checks or synchronization, so callers must keep the fields consistent with each other.
 */
package com.garnelin.data.dashboard;

import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;

public class DashboardChartDataStateHolder {

	/**
	 * Starts at -1, not 0, until setLastRefreshOfDataTime stores a value.
	 */
	private long lastRefreshOfDataTime=-1;
	/**
	 * Defaults to false until setAlertTriggered is called.
	 */
	private boolean alertTriggered;
	private SearchUserState dashboardUserState;

	
		
	/**
	 * Holds a third definition alongside the original and live ones; nothing here ties it to
	 * either of them.
	 */
	private DashboardChartDataJson dashboardChartDataJsontemp;
	
	/**
	 * Starts false; only setSearchInProgress changes it.
	 */
	private boolean searchInProgress=false;
	
	private DashboardChartDataJson dashboardChartDataJsonOriginal;
	private DashboardChartDataJson dashboardChartDataJsonLive;
	public SearchUserState getDashboardUserState() {
		return dashboardUserState;
	}
	public void setDashboardUserState(SearchUserState dashboardUserState) {
		this.dashboardUserState = dashboardUserState;
	}

	public DashboardChartDataJson getDashboardChartDataJsontemp() {
		return dashboardChartDataJsontemp;
	}
	public void setDashboardChartDataJsontemp(DashboardChartDataJson dashboardChartDataJsontemp) {
		this.dashboardChartDataJsontemp = dashboardChartDataJsontemp;
	}
	public boolean isSearchInProgress() {
		return searchInProgress;
	}
	public void setSearchInProgress(boolean searchInProgress) {
		this.searchInProgress = searchInProgress;
	}
	public DashboardChartDataJson getDashboardChartDataJsonOriginal() {
		return dashboardChartDataJsonOriginal;
	}
	public void setDashboardChartDataJsonOriginal(DashboardChartDataJson dashboardChartDataJsonOriginal) {
		this.dashboardChartDataJsonOriginal = dashboardChartDataJsonOriginal;
	}
	public DashboardChartDataJson getDashboardChartDataJsonLive() {
		return dashboardChartDataJsonLive;
	}
	public void setDashboardChartDataJsonLive(DashboardChartDataJson dashboardChartDataJsonLive) {
		this.dashboardChartDataJsonLive = dashboardChartDataJsonLive;
	}
	public long getLastRefreshOfDataTime() {
		return lastRefreshOfDataTime;
	}
	public void setLastRefreshOfDataTime(long lastRefreshOfDataTime) {
		this.lastRefreshOfDataTime = lastRefreshOfDataTime;
	}
	public boolean isAlertTriggered() {
		return alertTriggered;
	}
	public void setAlertTriggered(boolean alertTriggered) {
		this.alertTriggered = alertTriggered;
	}

	
	
	
}
