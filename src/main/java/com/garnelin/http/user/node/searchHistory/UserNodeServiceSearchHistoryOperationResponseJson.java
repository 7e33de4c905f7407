/*
 * Response payload holding the search histories returned by a GET, along with the base response's
 * error field.
 */
package com.garnelin.http.user.node.searchHistory;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;
import com.garnelin.http.user.searchHistory.SearchHistoryJson;

import java.util.ArrayList;
import java.util.List;

public class UserNodeServiceSearchHistoryOperationResponseJson extends UserNodeServiceResponseJson {
	/**
	 * Starts empty so the handler can append without a null check; ADD and CLEAR leave it empty.
	 */
	private List<SearchHistoryJson> searchHistoryList = new ArrayList<SearchHistoryJson>();

	public List<SearchHistoryJson> getSearchHistoryList() {
		return searchHistoryList;
	}

	public void setSearchHistoryList(List<SearchHistoryJson> searchHistoryList) {
		this.searchHistoryList = searchHistoryList;
	}
	
	
}
