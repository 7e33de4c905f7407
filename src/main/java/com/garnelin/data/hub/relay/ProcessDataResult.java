/*
 * Mutable outcome of sending one entry to the hub. DataHubRelayThread.sendDataToHub builds it from
 * the hub's response or from a caught exception. The relay loop reads error and errorCode to
 * choose between retrying, skipping or throttling. It reads throttleTime to arm a remote state,
 * and paused and dataAdded to track how far a paused batch has got.
 */
package com.garnelin.data.hub.relay;

public class ProcessDataResult {
	public static ProcessDataResult DEFAULT_RESULT = new ProcessDataResult();
	private boolean paused;
	private boolean error;
	private String errorMessage;
	private long throttleTime;
	private String description;
	private boolean dataAdded;
	/**
	 * Defaults to NO_ERROR, so a result that never had setErrorCode called still returns a
	 * non-null code.
	 */
	private ProcessDataErrorCode errorCode = ProcessDataErrorCode.NO_ERROR;
	
	
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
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
	public boolean isPaused() {
		return paused;
	}
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	public boolean isDataAdded() {
		return dataAdded;
	}
	public void setDataAdded(boolean dataAdded) {
		this.dataAdded = dataAdded;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	
}
