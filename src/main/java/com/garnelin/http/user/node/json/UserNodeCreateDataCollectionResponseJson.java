/*
 * Response to creating a data collection. It returns the new collection's id and name together
 * with the owning organization's details as an OrganizationJson. All three fields stay null until
 * they are set.
 */
package com.garnelin.http.user.node.json;

public class UserNodeCreateDataCollectionResponseJson extends UserNodeServiceResponseJson {

	private String dataCollectionId;
	private String dataCollectionName;
	private OrganizationJson organizationJson;

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	public void setDataCollectionId(String dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}

	public OrganizationJson getOrganizationJson() {
		return organizationJson;
	}

	public void setOrganizationJson(OrganizationJson organizationJson) {
		this.organizationJson = organizationJson;
	}

	public String getDataCollectionName() {
		return dataCollectionName;
	}

	public void setDataCollectionName(String dataCollectionName) {
		this.dataCollectionName = dataCollectionName;
	}

}
