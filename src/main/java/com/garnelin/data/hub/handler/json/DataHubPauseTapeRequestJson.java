package com.garnelin.data.hub.handler.json;

/**
 * Instructs a set of Diviners to pause all tapes that are pertinent to a given operation. 
 * For example if doing a long running query then this operation would tell the diviners to pause
 * the tape so the range of data the query is being done on does not subsequently change.
 * 
 *
 *
 */
public class DataHubPauseTapeRequestJson extends DataHubOperationRequestJson  {
	
	/**
	 * The operation to be performed (pause or unpause)
	 */
	private PauseOperation operation;

	/**
	 * Gets the operation to be performed (pause or unpause)
	 * @return the operation to be performed (pause or unpause)
	 */
	public PauseOperation getOperation() {
		// Returns null when no operation was set, which matches neither PauseOperation value, so
		// callers must handle that case too.
		return operation;
	}
	
	/**
	 * Sets the operation performed (pause or unpause)
	 * @param operationIn the operation to be performed (pause or unpause)
	 */
	public void setOperation(PauseOperation operationIn) {
		// Any PauseOperation value or null is accepted.
		this.operation = operationIn;
	}
	

}
