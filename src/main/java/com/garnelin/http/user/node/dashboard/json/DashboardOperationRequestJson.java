/*
 * Base request bean for dashboard operations. It adds a user id, a dashboard id and name, a list
 * of item ids, a column count, a legend flag and an insert-after item id to the inherited request
 * fields. CreateDashboardOperationRequestJson and GetAllDashboardsOperationRequestJson extend it.
 */
package com.garnelin.http.user.node.dashboard.json;

import com.garnelin.http.user.node.json.UserNodeServiceRequestJson;

import java.util.ArrayList;
import java.util.List;

public class DashboardOperationRequestJson extends UserNodeServiceRequestJson {

	private String userId;
	
	/**Used to add the items after an existing item */
	private String addAfterItemId;
	
	public String getDashboardId() {
		return dashboardId;
	}

	public void setDashboardId(String dashboardId) {
		this.dashboardId = dashboardId;
	}

	private String dashboardId;

	/**
	 * Starts empty rather than null; the setter stores the caller's list by reference.
	 */
	private List<String> dashboardItemIds = new ArrayList<String>();
	
	private String dashboardName;
	
	/**
	 * Primitive, so it reads 0 when never set.
	 */
	private int numColumns;
	
	/**
	 * The field is named displayLegand, but its accessors are isDisplayLegend and
	 * setDisplayLegend, so JavaBeans-style mapping sees the property displayLegend.
	 */
	private boolean displayLegand;		
	
	public List<String> getDashboardItemIds() {
		return dashboardItemIds;
	}

	public void setDashboardItemIds(List<String> dashboardItemIds) {
		this.dashboardItemIds = dashboardItemIds;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public void setDashboardName(String dashboardName) {
		this.dashboardName = dashboardName;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public boolean isDisplayLegend() {
		return displayLegand;
	}

	public void setDisplayLegend(boolean displayLegand) {
		this.displayLegand = displayLegand;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAddAfterItemId() {
		return addAfterItemId;
	}

	public void setAddAfterItemId(String addAfterItemId) {
		this.addAfterItemId = addAfterItemId;
	}		
}
