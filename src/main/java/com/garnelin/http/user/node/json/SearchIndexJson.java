/*
 * Describes a search index: id, name, namespace, owning organization id, main disk, default flag,
 * default X axis data type, and creation and date-range timestamps held as longs. It also carries
 * lists of field infos and data source infos. Both lists start empty, so their getters return an
 * empty list rather than null until a setter replaces it. The getters hand back the stored list
 * itself, so callers that add to it change this object.
 */
package com.garnelin.http.user.node.json;

import com.garnelin.data.index.http.FieldInfoJson;
import com.garnelin.data.searchoptions.http.XAxisDataType;

import java.util.ArrayList;
import java.util.List;

public class SearchIndexJson {
	/**
	 * The creation date is a long here, unlike the Date that the plan records use.
	 */
	private long creationDate;
	private String id;
	private String name;
	/**
	 * State starts at 1 rather than 0, so a newly built index reports 1 until setState is called.
	 */
	private int state = 1;
	private String indexNameSpace;
	private boolean isDefaultIndex;
	private XAxisDataType defaultXAxisDataType;
	/**
	 * The earliest and last dates are plain longs with no unit fixed here, and both default to 0.
	 */
	private long earliestDate;
	private long lastDate;
	private String indexMainDisk;
	private String organizationId;
	/**
	 * Built per instance, so separate indexes never share a field list unless a setter passes the
	 * same list to both.
	 */
	private List<FieldInfoJson> fieldInfos = new ArrayList<>();
	private List<DataSourceInfoJson> dataSourceInfoList = new ArrayList<DataSourceInfoJson>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DataSourceInfoJson> getDataSourceInfoList() {
		return dataSourceInfoList;
	}

	public void setDataSourceInfoList(
			List<DataSourceInfoJson> dataSourceInfoList) {
		this.dataSourceInfoList = dataSourceInfoList;
	}

	public String getIndexNameSpace() {
		return indexNameSpace;
	}

	public void setIndexNameSpace(String indexNameSpace) {
		this.indexNameSpace = indexNameSpace;
	}

	public boolean isDefaultIndex() {
		return isDefaultIndex;
	}

	public void setDefaultIndex(boolean isDefaultIndex) {
		this.isDefaultIndex = isDefaultIndex;
	}

	public long getEarliestDate() {
		return earliestDate;
	}

	public void setEarliestDate(long earliestDate) {
		this.earliestDate = earliestDate;
	}

	public long getLastDate() {
		return lastDate;
	}

	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public List<FieldInfoJson> getFieldInfos() {
		return fieldInfos;
	}

	public void setFieldInfos(List<FieldInfoJson> fieldInfos) {
		this.fieldInfos = fieldInfos;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public XAxisDataType getDefaultXAxisDataType() {
		return defaultXAxisDataType;
	}

	public void setDefaultXAxisDataType(XAxisDataType defaultXAxisDataType) {
		this.defaultXAxisDataType = defaultXAxisDataType;
	}

	public String getIndexMainDisk() {
		return indexMainDisk;
	}

	public void setIndexMainDisk(String indexMainDisk) {
		this.indexMainDisk = indexMainDisk;
	}

}
