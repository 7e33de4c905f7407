/*
 * Adds a message to the fields inherited from UserNodeServiceResponseJson, with a plain getter and
 * setter.
 */
package com.garnelin.data.dataCollection.http;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class UpdateDataCollectionOperationStateResponse extends UserNodeServiceResponseJson {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
