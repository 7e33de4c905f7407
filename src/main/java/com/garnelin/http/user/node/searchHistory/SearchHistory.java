/*
 * Serializable record of one saved search: its keyword, display range, x-axis type, data
 * collection, data source infos and search type, with a creation time and flags. It is mainly data
 * holders. equalsCustom compares the saved content while leaving out the id, time and description.
 * The search-history handler uses it to drop earlier copies of a search before appending the new
 * one.
 */
package com.garnelin.http.user.node.searchHistory;

import com.garnelin.data.searchoptions.http.XAxisDataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchHistory implements Serializable {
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
	 * Starts as an empty list, so a new record can take entries at once; the setter may replace
	 * it, even with null, which equalsCustom allows for.
	 */
	private List<SearchHistoryDataSourceInfo> dataSourceInfos = new ArrayList<SearchHistoryDataSourceInfo>();
	
	private long searchTime;
	/**
	 * deletable and configuredByDefault start false; both take part in equalsCustom.
	 */
	private boolean deletable = false;
	private boolean configuredByDefault = false;
	private String description;
	
	private static final String NORMAL_SEARCH="NORMAL_SEARCH";
	/**
	 * Defaults to NORMAL_SEARCH, so a record whose type is never set still compares equal to
	 * another unset one.
	 */
	private String searchType = NORMAL_SEARCH;  
	
	
	/**
	 * Stamps creation time in milliseconds; a record converted from a request keeps this value
	 * unless setSearchTime overwrites it.
	 */
	public SearchHistory() {
		searchTime = System.currentTimeMillis();
	}
	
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

	public void setDataCollectionOrganizationId(String dataCollectionOrganizationId) {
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

	/**
	 * Compares every field except id, searchTime and description, so the same search made at
	 * another time, and given a fresh id, still matches. Each String field is compared
	 * null-safely: two nulls match, but null against a value does not.
	 */
	public boolean equalsCustom(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a plain SearchHistory.
		if (getClass() != obj.getClass())
			return false;
		SearchHistory other = (SearchHistory) obj;
		if (configuredByDefault != other.configuredByDefault)
			return false;
		if (dataCollectionId == null) {
			if (other.dataCollectionId != null)
				return false;
		} else if (!dataCollectionId.equals(other.dataCollectionId))
			return false;
		if (dataCollectionName == null) {
			if (other.dataCollectionName != null)
				return false;
		} else if (!dataCollectionName.equals(other.dataCollectionName))
			return false;
		if (dataCollectionOrganizationId == null) {
			if (other.dataCollectionOrganizationId != null)
				return false;
		} else if (!dataCollectionOrganizationId
				.equals(other.dataCollectionOrganizationId))
			return false;
		// List equality, so both lists need equal elements in the same order, judged by the
		// elements' own equals.
		if (dataSourceInfos == null) {
			if (other.dataSourceInfos != null)
				return false;
		} else if (!dataSourceInfos.equals(other.dataSourceInfos))
			return false;
		if (deletable != other.deletable)
			return false;
		if (endNumberDisplay == null) {
			if (other.endNumberDisplay != null)
				return false;
		} else if (!endNumberDisplay.equals(other.endNumberDisplay))
			return false;
		if (keyword == null) {
			if (other.keyword != null)
				return false;
		} else if (!keyword.equals(other.keyword))
			return false;
		if (searchType == null) {
			if (other.searchType != null)
				return false;
		} else if (!searchType.equals(other.searchType))
			return false;
		if (startNumberDisplay == null) {
			if (other.startNumberDisplay != null)
				return false;
		} else if (!startNumberDisplay.equals(other.startNumberDisplay))
			return false;
		// Compared by reference with !=, not equals.
		if (xAxisDataType != other.xAxisDataType)
			return false;
		return true;
	}


	
	
}
