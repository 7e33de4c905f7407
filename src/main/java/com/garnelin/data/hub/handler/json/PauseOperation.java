package com.garnelin.data.hub.handler.json;

/**
 * An operation to be performed on a tape
 * 
 *
 *
 */
public enum PauseOperation {
	
	/**
	 * Pause a tape by entries so new data is not added and related to an operation that will remove data
	 * (such as low disk read, setting a read head ... etc.)
	 */
	PAUSE_FOR_DELETE_READ,
	/**
	 * Unpause a tape by entries so new data is added after removing previous data
	 */
	UNPAUSE_FOR_DELETE_READ

}
