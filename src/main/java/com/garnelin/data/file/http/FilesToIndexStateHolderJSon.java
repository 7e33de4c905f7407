/*
 * Plain serializable holder for one file's indexing settings: the target data collection's id and
 * name, its field descriptions, a pattern and pattern type, and flags for selection and for a new
 * collection. Each getter and setter only reads or replaces one field.
 */
package com.garnelin.data.file.http;

import com.garnelin.data.index.http.FieldInfoJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilesToIndexStateHolderJSon implements Serializable {

	private static final long serialVersionUID = 1L;
	private String dataCollectionId;
	private String dataCollectionName;
	private String fileName;
	/**
	 * Starts as an empty list, so getFieldInfos is non-null until setFieldInfos replaces it,
	 * possibly with null. The getter returns the live list, so callers that add to it change this
	 * holder.
	 */
	private List<FieldInfoJson> fieldInfos = new ArrayList<FieldInfoJson>();
	/**
	 * Defaults to FALSE, while selected stays null until set, so callers that unbox getSelected
	 * must handle null.
	 */
	private Boolean newDataCollection = Boolean.FALSE;
	private String pattern;
	private String patternType;
	private Boolean selected;

	public FilesToIndexStateHolderJSon() {

	}

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	public String getDataCollectionName() {
		return dataCollectionName;
	}

	public String getFileName() {
		return fileName;
	}

	public Boolean isNewDataCollection() {
		return newDataCollection;
	}

	public String getPattern() {
		return pattern;
	}

	public String getPatternType() {
		return patternType;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setDataCollectionId(String dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}

	public void setDataCollectionName(String dataCollectionName) {
		this.dataCollectionName = dataCollectionName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setNewDataCollection(Boolean newDataCollection) {
		this.newDataCollection = newDataCollection;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setPatternType(String patternType) {
		this.patternType = patternType;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public List<FieldInfoJson> getFieldInfos() {
		return fieldInfos;
	}

	public void setFieldInfos(List<FieldInfoJson> fieldInfos) {
		this.fieldInfos = fieldInfos;
	}

	/**
	 * Leaves out pattern, patternType and selected, and puts no space after the label. For
	 * example, a fresh holder with file name "a.csv" prints "a.csv NewDataCollectionfalse null
	 * null []".
	 */
	public String toString() {
		return this.fileName + " NewDataCollection" + this.newDataCollection + " "
				+ this.dataCollectionName
				+ " "
				+ this.dataCollectionId
				+ " "
				+ this.fieldInfos;
	}

}
