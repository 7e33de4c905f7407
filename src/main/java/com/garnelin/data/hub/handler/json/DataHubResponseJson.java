/*
 * A response bean carrying an error flag, an error message, a ProcessDataErrorCode and a throttle
 * time as a long, each with a plain getter and setter.
 */
package com.garnelin.data.hub.handler.json;

import com.garnelin.data.hub.relay.ProcessDataErrorCode;

public class DataHubResponseJson {

	private boolean error;
	private String errorMessage;
	/**
	 * Starts as NO_ERROR rather than null, so a response never given a code still reports one.
	 */
	private ProcessDataErrorCode errorCode = ProcessDataErrorCode.NO_ERROR;
	private long throttleTime;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ProcessDataErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ProcessDataErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public long getThrottleTime() {
		return throttleTime;
	}

	public void setThrottleTime(long throttleTime) {
		this.throttleTime = throttleTime;
	}

}
