/*
 * Serializable, cloneable bean describing one dashboard item. It holds name, description, creation
 * date, id and time period, a type that defaults to CHART, and lists of search queries and merged
 * chart data. It also holds a map from string ids to ChartInfoAlert, an AlertInfo and a
 * ResultDataUnitForPageJson. Callers copy it through getClone, which wraps clone and turns its
 * checked exception into a null result.
 */
package com.garnelin.http.user.node.dashboard.json;

import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.http.user.node.dashboard.DashboardChartDataType;
import com.garnelin.http.user.node.dashboard.alerts.AlertInfo;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardChartDataJson implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	private String name;
	
	/**
	 * The field is public as well as reachable through getType and setType, so it can be assigned
	 * without the setter; it defaults to CHART.
	 */
	public DashboardChartDataType type = DashboardChartDataType.CHART; 
	
	private String description;
	
	private long creationDate;
	
	private String id;
	
	private long timePeriod;
	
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
	
	public long getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(long creationDate) {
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
	
	/**
	 * Both lists start empty, so the getters return non-null unless a setter was given null. clone
	 * iterates getChartDataList, so it needs this list to be non-null.
	 */
	private List<SearchQuery> searchQueryList = new ArrayList<SearchQuery>();
	
	private List<MergedChartDataJson> chartDataList = new ArrayList<MergedChartDataJson>();
	
	/**
	 * Starts as an empty HashMap, and the setter replaces the map itself rather than its entries.
	 */
	private Map<String,ChartInfoAlert> chartInfoIdToAlertsMap = new HashMap<String,ChartInfoAlert>();
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	// Only the search query list and chart data list are copied; other members are shared
	protected Object clone() throws CloneNotSupportedException {
		// super.clone copies every field shallowly, so the next two lines must give the copy its
		// own lists before filling them; otherwise adding to the copy would change this object.
		DashboardChartDataJson dcdj = (DashboardChartDataJson) super.clone();
		dcdj.setSearchQueryList(new ArrayList<SearchQuery>());
		dcdj.setChartDataList(new ArrayList<MergedChartDataJson>());
		dcdj.getSearchQueryList().addAll(this.searchQueryList);
		final List<MergedChartDataJson> chartDataList = getChartDataList();
		for (MergedChartDataJson mergedChartDataJson : chartDataList) {
			// Chart data entries are cloned one by one. A list of three charts yields three new
			// MergedChartDataJson objects in the same order, while the search query list above
			// keeps the same SearchQuery instances.
			dcdj.getChartDataList().add(mergedChartDataJson.getClone());			
		}
		return dcdj;
	}
	
	public DashboardChartDataJson getClone() {
		try {
			return (DashboardChartDataJson)this.clone();
		} catch (CloneNotSupportedException e) {
			// Because the class implements Cloneable, Object.clone itself does not raise this; if
			// the exception does arrive, the trace is printed and the caller receives null.
			e.printStackTrace();
			return null;
		}
	}

	public long getTimePeriod() {
		return timePeriod;
	}
	
	public void setTimePeriod(long timePeriod) {
		this.timePeriod = timePeriod;
	}

	public DashboardChartDataType getType() {
		return type;
	}

	public void setType(DashboardChartDataType type) {
		this.type = type;
	}

	public ResultDataUnitForPageJson getResultDataUnitForPage() {
		return resultDataUnitForPage;
	}

	public void setResultDataUnitForPage(
			ResultDataUnitForPageJson resultDataUnitForPage) {
		this.resultDataUnitForPage = resultDataUnitForPage;
	}

	public Map<String,ChartInfoAlert> getChartInfoIdToAlertsMap() {
		return chartInfoIdToAlertsMap;
	}

	public void setChartInfoIdToAlertsMap(Map<String,ChartInfoAlert> chartInfoIdToAlertsMap) {
		this.chartInfoIdToAlertsMap = chartInfoIdToAlertsMap;
	}
	
	private AlertInfo alertInfo;

	public AlertInfo getAlertInfo() {
		return alertInfo;
	}

	public void setAlertInfo(AlertInfo alertInfo) {
		this.alertInfo = alertInfo;
	}
}
