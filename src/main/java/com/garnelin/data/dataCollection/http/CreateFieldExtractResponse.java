/*
 * Adds a field id to the fields inherited from UserNodeServiceResponseJson, with a plain getter
 * and setter.
 */
package com.garnelin.data.dataCollection.http;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class CreateFieldExtractResponse extends UserNodeServiceResponseJson {

	private String fieldId;

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

}
