/*
 * Request to add field extractions to an organization's data collection. It names both by id and
 * carries the field definitions as FieldInfoJson entries.
 */
package com.garnelin.http.user.node.json;

import com.garnelin.data.index.http.FieldInfoJson;

import java.util.ArrayList;
import java.util.List;

public class UserNodeCreateFieldExtractionRequestJson extends UserNodeServiceRequestJson {
	private String organizationId;
	private String dataCollectionId;
	/**
	 * Starts as an empty list, so callers can append without a null check unless a setter stores
	 * null.
	 */
	private List<FieldInfoJson> fieldInfoList = new ArrayList<>();

    public List<FieldInfoJson> getFieldInfoList() {
		return fieldInfoList;
	}

	public void setFieldInfoList(List<FieldInfoJson> fieldInfoList) {
		this.fieldInfoList = fieldInfoList;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	public void setDataCollectionId(String dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}
}
