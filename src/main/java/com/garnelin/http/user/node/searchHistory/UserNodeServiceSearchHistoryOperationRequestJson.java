/*
 * Request payload for the search-history operations: which operation to run, whose history it is
 * (user id, login state, organization id), the search to add, and how many of the user's searches
 * to keep.
 */
package com.garnelin.http.user.node.searchHistory;

import com.garnelin.http.user.node.json.UserNodeServiceRequestJson;
import com.garnelin.http.user.searchHistory.SearchHistoryJson;

public class UserNodeServiceSearchHistoryOperationRequestJson extends UserNodeServiceRequestJson {
	/**
	 * The handler acts only on ADD, GET and CLEAR, compared case-sensitively; any other value does
	 * nothing and returns an empty list.
	 */
	private String operation;
	private String userId;
	private String userLoginState;
	private String organizationId;
	/**
	 * Defaults to 10 when the request omits it. After an ADD the handler trims the user's list
	 * from the oldest end down to this size. A value of 0 empties the list, even the entry just
	 * added.
	 */
	private int maxUserSearchHistoryToSave=10;
	private SearchHistoryJson searchHistoryJson;
	
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}

	public SearchHistoryJson getSearchHistoryJson() {
		return searchHistoryJson;
	}

	public void setSearchHistoryJson(SearchHistoryJson searchHistoryJson) {
		this.searchHistoryJson = searchHistoryJson;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getUserLoginState() {
		return userLoginState;
	}

	public void setUserLoginState(String userLoginState) {
		this.userLoginState = userLoginState;
	}
	public int getMaxUserSearchHistoryToSave() {
		return maxUserSearchHistoryToSave;
	}
	public void setMaxUserSearchHistoryToSave(int maxUserSearchHistoryToSave) {
		this.maxUserSearchHistoryToSave = maxUserSearchHistoryToSave;
	}
}
