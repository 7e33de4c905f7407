/*
 * Response body for data collection creation, adding a user-facing message and the new
 * collection's id to the error field inherited from UserNodeServiceResponseJson.
 */
package com.garnelin.data.dataCollection.http;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class CreateDataCollectionResponse extends UserNodeServiceResponseJson {

	private String message;
	/**
	 * Set only when the user node reports success.
	 */
	private String dataCollectionId;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	public void setDataCollectionId(String dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}
	
}
