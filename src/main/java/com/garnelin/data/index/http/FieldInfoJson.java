/*
 * A serializable bean with the same fields as FieldInfo: an id, a name, a regex, a FieldType and a
 * select-by-default flag. Each field has only a plain getter and setter, and serialVersionUID is
 * fixed at 1.
 */
package com.garnelin.data.index.http;

import com.garnelin.data.parser.FieldType;

import java.io.Serializable;

public class FieldInfoJson implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String fieldName;
	private String fieldRegex;
	private FieldType fieldType;
	private boolean selectByDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldRegex() {
		return fieldRegex;
	}

	public void setFieldRegex(String fieldRegex) {
		this.fieldRegex = fieldRegex;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isSelectByDefault() {
		return selectByDefault;
	}

	public void setSelectByDefault(boolean selectByDefault) {
		this.selectByDefault = selectByDefault;
	}
}
