/*
 * Holds the JSON reply of the last-X handler: the trimmed newest-first entries, an error flag and
 * message, the server time at reply, how many charts were searched, and the summed result count.
 * LastXLogDataRequestHandler never sets type. Gson by default leaves out null fields, so type is
 * absent from that reply, and resultDataUnits is absent after an error.
 */
package com.garnelin.http.handler.log;

import com.garnelin.http.handler.ResultDataUnitForPageExtraInfo;
import com.garnelin.http.log.NearbyResultsType;

import java.util.List;

public class LastXLogDataResponse {

	private boolean error;
	/**
	 * The sum of each search's full result count, which can exceed the number of entries returned.
	 */
	private long totalResults;
	private String errorMessage;
	private String currentDisplayTime;
	/**
	 * Counts only the non-null chart states that were actually searched.
	 */
	private int numSearches;
	private NearbyResultsType type;
	private List<ResultDataUnitForPageExtraInfo> resultDataUnits;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errroMessage) {
		this.errorMessage = errroMessage;
	}

	public List<ResultDataUnitForPageExtraInfo> getResultDataUnits() {
		return resultDataUnits;
	}

	public void setResultDataUnits(
			List<ResultDataUnitForPageExtraInfo> resultDataUnits) {
		this.resultDataUnits = resultDataUnits;
	}

	public NearbyResultsType getType() {
		return type;
	}

	public void setType(NearbyResultsType type) {
		this.type = type;
	}

	public String getCurrentDisplayTime() {
		return currentDisplayTime;
	}

	public void setCurrentDisplayTime(String currentDisplayTime) {
		this.currentDisplayTime = currentDisplayTime;
	}

	public int getNumSearches() {
		return numSearches;
	}

	public void setNumSearches(int numSearches) {
		this.numSearches = numSearches;
	}

	public long getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(long totalResults) {
		this.totalResults = totalResults;
	}
}
