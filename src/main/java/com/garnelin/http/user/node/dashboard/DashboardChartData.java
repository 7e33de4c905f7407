/*
 * Holds one dashboard item, which may be a chart, a log entry or a description, as a storable
 * object under its own persistence type. DashboardManager creates, saves, loads and deletes these
 * items and converts them to and from DashboardChartDataJson.
 */
package com.garnelin.http.user.node.dashboard;

import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.user.StorableItemImpl;
import com.garnelin.http.user.node.dashboard.alerts.AlertInfo;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;
import com.garnelin.http.user.node.dashboard.json.ResultDataUnitForPageJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardChartData extends StorableItemImpl implements
		Serializable {

	/**
	 * Type key that DashboardManager passes to the persistence layer when it loads or deletes
	 * items of this class.
	 */
	public static String PERSISTANCE_TYPE = "dashBoardChartData";
	/**
	 * Defaults to CHART; getType and setType read and write this field.
	 */
	public DashboardChartDataType chartDatatype = DashboardChartDataType.CHART;

	public DashboardChartData() {
		super(PERSISTANCE_TYPE);
	}

	private static final long serialVersionUID = 1L;
	/**
	 * The collections start empty rather than null, and the getters hand out these live objects,
	 * so DashboardManager can fill or clear them in place; a setter swaps in the caller's object
	 * instead.
	 */
	private List<SearchQuery> searchQueryList = new ArrayList<SearchQuery>();
	private List<MergedChartDataJson> chartDataList = new ArrayList<MergedChartDataJson>();
	private Map<String, ChartInfoAlert> chartInfoIdToAlertsMap = new HashMap<String, ChartInfoAlert>();
	private AlertInfo alertInfo = new AlertInfo();
	private String name;
	private String description;
	/**
	 * DashboardManager copies this number unchanged between this object and its JSON form.
	 */
	private long timePeriod;
	/**
	 * Neither DashboardManager conversion reads or writes this field.
	 */
	private String chartInfoId;
	/**
	 * Null until set. DashboardManager sets it on creation and calls getTime on it when building
	 * the JSON form, so that conversion needs it to be set.
	 */
	private Date creationDate;
	private ResultDataUnitForPageJson resultDataUnitForPage;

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

	public List<SearchQuery> getSearchQueryList() {
		return searchQueryList;
	}

	public void setSearchQueryList(List<SearchQuery> searchQueryList) {
		this.searchQueryList = searchQueryList;
	}

	public List<MergedChartDataJson> getChartDataList() {
		return chartDataList;
	}

	public void setChartDataList(List<MergedChartDataJson> chartDataList) {
		this.chartDataList = chartDataList;
	}

	public long getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(long timePeriod) {
		this.timePeriod = timePeriod;
	}

	public DashboardChartDataType getType() {
		return chartDatatype;
	}

	public void setType(DashboardChartDataType type) {
		this.chartDatatype = type;
	}

	public ResultDataUnitForPageJson getResultDataUnitForPage() {
		return resultDataUnitForPage;
	}

	public void setResultDataUnitForPage(
			ResultDataUnitForPageJson resultDataUnitForPage) {
		this.resultDataUnitForPage = resultDataUnitForPage;
	}

	public Map<String, ChartInfoAlert> getChartInfoIdToAlertsMap() {
		return chartInfoIdToAlertsMap;
	}

	public void setChartInfoIdToAlertsMap(
			Map<String, ChartInfoAlert> chartInfoIdToAlertsMap) {
		this.chartInfoIdToAlertsMap = chartInfoIdToAlertsMap;
	}

	public AlertInfo getAlertInfo() {
		return alertInfo;
	}

	public void setAlertInfo(AlertInfo alertInfo) {
		this.alertInfo = alertInfo;
	}

	public String getChartInfoId() {
		return chartInfoId;
	}

	public void setChartInfoId(String chartInfoId) {
		this.chartInfoId = chartInfoId;
	}
	
	
}
