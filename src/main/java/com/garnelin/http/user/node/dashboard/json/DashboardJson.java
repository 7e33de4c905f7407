/*
 * JSON-facing form of a dashboard, with Dashboard's name, description, grid and legend fields plus
 * an id. The creation date is held as a long, and chart entries are a list of id strings.
 */
package com.garnelin.http.user.node.dashboard.json;

import java.util.ArrayList;
import java.util.List;

public class DashboardJson {
	private String id;
	private String name;
	private String description;
	/**
	 * A primitive long where Dashboard keeps a Date, so an unset value reads as 0 rather than
	 * null.
	 */
	private long creationDate;
	private int numColumns;
	private int numRows;
	private boolean displayLegend;
	/**
	 * Initialised empty so a fresh object serialises an empty array instead of a null field; the
	 * getter exposes this live list.
	 */
	private List<String> dashboardChartDataJsonIds = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public int getNumRows() {
		return numRows;
	}

	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}

	public boolean isDisplayLegend() {
		return displayLegend;
	}

	public void setDisplayLegend(boolean displayLegend) {
		this.displayLegend = displayLegend;
	}

	public List<String> getDashboardChartDataJsonIds() {
		return dashboardChartDataJsonIds;
	}

	public void setDashboardChartDataJsonIds(List<String> dashboardChartDataJsonIds) {
		this.dashboardChartDataJsonIds = dashboardChartDataJsonIds;
	}
}
