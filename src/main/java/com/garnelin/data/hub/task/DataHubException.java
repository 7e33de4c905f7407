/*
 * Checked exception carrying only a message, for data hub failures.
 */
package com.garnelin.data.hub.task;

public class DataHubException extends Exception {

	public DataHubException(String errorMessage) {
		super(errorMessage);
	}
}
