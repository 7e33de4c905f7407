/*
 * A response bean with an error flag and an error message; error starts false and errorMessage
 * stays null until set.
 */
package com.garnelin.data.shard.client.json;

public class SearchEngineResponseJson {

	private boolean error;
	private String errorMessage;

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

}
