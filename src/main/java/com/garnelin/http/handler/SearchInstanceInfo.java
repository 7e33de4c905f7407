/*
 * Pairs a SearchQuery with a search-instance id, both set by the constructor and replaceable
 * through setters. Without an equals override, two instances match only by identity.
 */
package com.garnelin.http.handler;

import com.garnelin.data.input.SearchQuery;

public class SearchInstanceInfo {

	private SearchQuery searchQuery;
	private String searchInstanceId;

	public SearchInstanceInfo(SearchQuery searchQuery, String searchInstanceId) {
		this.searchQuery = searchQuery;
		this.searchInstanceId = searchInstanceId;
	}

	public SearchQuery getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(SearchQuery searchQuery) {
		this.searchQuery = searchQuery;
	}

	public String getSearchInstanceId() {
		return searchInstanceId;
	}

	public void setSearchInstanceId(String searchInstanceId) {
		this.searchInstanceId = searchInstanceId;
	}

}
