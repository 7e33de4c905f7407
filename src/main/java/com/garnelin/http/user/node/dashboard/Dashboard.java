/*
 * Holds a dashboard's name, description, creation date, grid size in rows and columns, legend flag
 * and a list of chart data strings. It is a StorableItemImpl whose persistence type is the value
 * of PERSISTANCE_TYPE, passed to the superclass on construction.
 */
package com.garnelin.http.user.node.dashboard;

import com.garnelin.data.user.StorableItemImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Dashboard extends StorableItemImpl {
	/**
	 * Every Dashboard passes this value to StorableItemImpl in its constructor.
	 */
	public static String PERSISTANCE_TYPE = "dashboard";

	private static final long serialVersionUID = 1L;
	private String name;
	private String description;
	private Date creationDate;
	/**
	 * Primitive ints, so a dashboard whose size was never set reports zero rows and columns.
	 */
	private int numColumns;
	private int numRows;
	private boolean displayLegend;
	/**
	 * Starts as an empty list, so a new dashboard returns an empty list rather than null. The
	 * getter returns this same list, so changes made by callers change the dashboard; the setter
	 * replaces it, null included.
	 */
	private List<String> dashBoardChartDatas = new ArrayList<String>();

	public Dashboard() {
		super(PERSISTANCE_TYPE);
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

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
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

	public List<String> getDashBoardChartDatas() {
		return dashBoardChartDatas;
	}

	public void setDashBoardChartDatas(List<String> dashBoardChartDatas) {
		this.dashBoardChartDatas = dashBoardChartDatas;
	}
}
