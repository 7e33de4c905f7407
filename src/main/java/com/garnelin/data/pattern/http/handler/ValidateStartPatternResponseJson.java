/*
 * A response bean with an error flag, a message and a StartPatternState, each with a plain getter
 * and setter.
 */
package com.garnelin.data.pattern.http.handler;

import com.garnelin.data.pattern.http.StartPatternState;

public class ValidateStartPatternResponseJson {

	private boolean error;
	private String message;
	private StartPatternState startPatternState;

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public StartPatternState getStartPatternState() {
		return startPatternState;
	}

	public void setStartPatternState(StartPatternState startPatternState) {
		this.startPatternState = startPatternState;
	}

}
