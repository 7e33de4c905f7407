/*
 * Storable item holding a list of SearchHistory entries, registered under the persistance type
 * SearchHistoryHolder that the constructor passes to StorableItemImpl. The list starts empty and
 * the getter hands it out directly, so callers change it in place.
 */
package com.garnelin.http.user.node.searchHistory;

import com.garnelin.data.user.StorableItemImpl;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryHolder extends StorableItemImpl {
	public static String PERSISTANCE_TYPE = "SearchHistoryHolder";

	private static final long serialVersionUID = 1L;
	private List<SearchHistory> searchHistoryList = new ArrayList<SearchHistory>();

	public SearchHistoryHolder() {
		super(PERSISTANCE_TYPE);
	}

	public List<SearchHistory> getSearchHistoryList() {
		return searchHistoryList;
	}

	public void setSearchHistoryList(List<SearchHistory> searchHistoryList) {
		this.searchHistoryList = searchHistoryList;
	}
}
