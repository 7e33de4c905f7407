/*
 * A response bean with an error flag, a message and a SearchOptionsDataCollectionStateJson, each
 * with a plain getter and setter.
 */
package com.garnelin.data.searchoptions.http;

public class SearchOptionsDataCollectionStateResponse {

	private boolean error;
	private String message;
	private SearchOptionsDataCollectionStateJson searchOptionsDataCollectionStateJson;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public SearchOptionsDataCollectionStateJson getSearchOptionsDataCollectionStateJson() {
		return searchOptionsDataCollectionStateJson;
	}

	public void setSearchOptionsDataCollectionStateJson(SearchOptionsDataCollectionStateJson searchOptionsDataCollectionStateJson) {
		this.searchOptionsDataCollectionStateJson = searchOptionsDataCollectionStateJson;
	}

}
