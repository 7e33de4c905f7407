/*
 * Carries the error flag, error code and message that the user handlers serialise with Gson; the
 * code and message need no getters because Gson reads fields directly.
 */
package com.garnelin.http.user.handler.json;

public class SearchRequestNodeResponse {
	private boolean error;
	private String errorCode;
	private String message;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
