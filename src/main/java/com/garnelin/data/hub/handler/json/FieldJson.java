/*
 * A name and value pair of strings describing one field, with plain getters and setters.
 */
package com.garnelin.data.hub.handler.json;

public class FieldJson {

	private String fieldName;
	private String fieldValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

}
