/*
 * Holds the JSON reply of the clear-nearby-log request: an error flag, an error message, and how
 * many nearby results were dropped.
 */
package com.garnelin.http.handler.log;

public class ClearNearbyLogDataResponse {

	private boolean error;
	private String errroMessage;
	/**
	 * Stays 0 when the handler finds no holder to clear.
	 */
	private int numResults;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrroMessage() {
		return errroMessage;
	}

	public void setErrroMessage(String errroMessage) {
		this.errroMessage = errroMessage;
	}

	public int getNumResults() {
		return numResults;
	}

	public void setNumResults(int numResults) {
		this.numResults = numResults;
	}

}
