/*
 * Holds the reply that NearByLogDataRequestHandler serializes with Gson: either an error flag with
 * a message, or the nearby result units with the type saying whether they came from the parent's
 * data source or from a chosen set. Gson writes the private fields under their names, so renaming
 * a field changes the JSON keys clients read.
 */
package com.garnelin.http.handler.log;

import com.garnelin.http.handler.ResultDataUnitForPageExtraInfo;
import com.garnelin.http.log.NearbyResultsType;

import java.util.List;

public class NearbyLogDataResponse {

	private boolean error;
	private String errorMessage;
	private NearbyResultsType type;
	private List<ResultDataUnitForPageExtraInfo> resultDataUnits;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errroMessage
	 *            the errorMessage to set
	 */
	public void setErrorMessage(String errroMessage) {
		this.errorMessage = errroMessage;
	}

	/**
	 * @return the resultDataUnits
	 */
	public List<ResultDataUnitForPageExtraInfo> getResultDataUnits() {
		return resultDataUnits;
	}

	/**
	 * @param resultDataUnits
	 *            the resultDataUnits to set
	 */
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

	

}
