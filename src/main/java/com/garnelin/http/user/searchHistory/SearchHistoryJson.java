/*
 * Describes one search history entry: the keyword, the start and end display values, the x-axis
 * data type, the data collection and its organization, the data sources involved, when the search
 * ran, and flags and text about how the entry may be handled. It is a plain mutable bean with a
 * few defaults and no logic of its own.
 */
package com.garnelin.http.user.searchHistory;

import com.garnelin.data.searchoptions.http.XAxisDataType;
import com.garnelin.http.user.node.searchHistory.SearchHistoryDataSourceInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryJson {
	private static final long serialVersionUID = 1L;
	private String id;
	private String keyword;
	private String startNumberDisplay;
	private String endNumberDisplay;
	private XAxisDataType xAxisDataType;
	private String dataCollectionId;
	private String dataCollectionOrganizationId;
	private String dataCollectionName;
	/**
	 * Starts as an empty list, so the getter returns non-null until setDataSourceInfos is called.
	 * That setter stores whatever list it is given, including null, and the getter hands out the
	 * live list, so callers can add to it directly.
	 */
	private List<SearchHistoryDataSourceInfo> dataSourceInfos = new ArrayList<SearchHistoryDataSourceInfo>();

	private long searchTime;
	/**
	 * Both flags default to false, so an entry is neither deletable nor configured by default
	 * unless set.
	 */
	private boolean deletable = false;
	private boolean configuredByDefault = false;
	private String description;
	/**
	 * Defaults to "NORMAL_SEARCH"; because it is a free string, no other value is checked against
	 * any set.
	 */
	private String searchType = "NORMAL_SEARCH";

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getStartNumberDisplay() {
		return startNumberDisplay;
	}

	public void setStartNumberDisplay(String startNumberDisplay) {
		this.startNumberDisplay = startNumberDisplay;
	}

	public String getEndNumberDisplay() {
		return endNumberDisplay;
	}

	public void setEndNumberDisplay(String endNumberDisplay) {
		this.endNumberDisplay = endNumberDisplay;
	}

	/**
	 * The accessor names keep the field's lowercase x, as getxAxisDataType and setxAxisDataType.
	 */
	public XAxisDataType getxAxisDataType() {
		return xAxisDataType;
	}

	public void setxAxisDataType(XAxisDataType xAxisDataType) {
		this.xAxisDataType = xAxisDataType;
	}

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	public void setDataCollectionId(String dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}

	public String getDataCollectionOrganizationId() {
		return dataCollectionOrganizationId;
	}

	public void setDataCollectionOrganizationId(
			String dataCollectionOrganizationId) {
		this.dataCollectionOrganizationId = dataCollectionOrganizationId;
	}

	public String getDataCollectionName() {
		return dataCollectionName;
	}

	public void setDataCollectionName(String dataCollectionName) {
		this.dataCollectionName = dataCollectionName;
	}

	public List<SearchHistoryDataSourceInfo> getDataSourceInfos() {
		return dataSourceInfos;
	}

	public void setDataSourceInfos(
			List<SearchHistoryDataSourceInfo> dataSourceInfos) {
		this.dataSourceInfos = dataSourceInfos;
	}

	public long getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public boolean isConfiguredByDefault() {
		return configuredByDefault;
	}

	public void setConfiguredByDefault(boolean configuredByDefault) {
		this.configuredByDefault = configuredByDefault;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
