/*
 * Base of the user node replies; error stays null unless a handler sets it.
 */
package com.garnelin.http.user.node.json;

public class UserNodeServiceResponseJson {
	private String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
