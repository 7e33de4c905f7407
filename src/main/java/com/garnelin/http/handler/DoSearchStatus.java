/*
 * Mutable outcome of a search: an error flag, a message, and whether the result came from cache.
 * Until they are set, the flags are false and the message is null.
 */
package com.garnelin.http.handler;

public class DoSearchStatus {

	private boolean error;
	private String message;
	private boolean resultInCache;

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

	public boolean isResultInCache() {
		return resultInCache;
	}

	public void setResultInCache(boolean resultInCache) {
		this.resultInCache = resultInCache;
	}

}
