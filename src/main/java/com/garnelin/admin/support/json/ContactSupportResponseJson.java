/*
 * A plain bean holding an error flag and a message; error starts false and message null until set.
 */
package com.garnelin.admin.support.json;

public class ContactSupportResponseJson {

	private boolean error;
	private String message;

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

}
