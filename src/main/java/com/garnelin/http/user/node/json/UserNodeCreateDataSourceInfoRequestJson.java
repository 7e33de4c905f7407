/*
 * Request to create a data source info with a given name and type. It places the new entry under
 * an organization and a data collection, each named by a string id.
 */
package com.garnelin.http.user.node.json;

public class UserNodeCreateDataSourceInfoRequestJson extends UserNodeServiceRequestJson {

	private String dataSourceInfoName;
	private String dataSourceInfoType;
	private String organizationId;
	private String dataCollectionId;

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getDataSourceInfoName() {
		return dataSourceInfoName;
	}

	public void setDataSourceInfoName(String dataSourceInfoName) {
		this.dataSourceInfoName = dataSourceInfoName;
	}

	public String getDataSourceInfoType() {
		return dataSourceInfoType;
	}

	public void setDataSourceInfoType(String dataSourceInfoType) {
		this.dataSourceInfoType = dataSourceInfoType;
	}

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	/**
	 * The argument is stored in dataCollectionId, the same field that getDataCollectionId reads.
	 */
	public void setDataCollectionId(String dataSourceId) {
		this.dataCollectionId = dataSourceId;
	}
}
