/*
 * Request body naming a data collection by its id, together with an organization id, over the
 * common UserNodeServiceRequestJson fields.
 */
package com.garnelin.http.user.node.json;

public class UserNodeDeleteDataCollectionRequestJson extends UserNodeServiceRequestJson {
	private String organizationId;
	private String dataCollectionId;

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
