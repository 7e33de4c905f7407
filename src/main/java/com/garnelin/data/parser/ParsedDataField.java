/*
 * Holds one parsed field's name, value and FieldType. The type can only be set, though toString
 * prints all three.
 */
package com.garnelin.data.parser;

public class ParsedDataField {

	private String fieldName;
	private String fieldValue;
	private FieldType fieldType;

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

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	@Override
	public String toString() {
		return "ParsedDataField [fieldName=" + fieldName + ", fieldValue=" + fieldValue + ", fieldType=" + fieldType + "]";
	}

}
