/*
 * Request body giving a name for a new data collection together with an organization id, over the
 * common UserNodeServiceRequestJson fields.
 */
package com.garnelin.http.user.node.json;

public class UserNodeCreateDataCollectionRequestJson extends UserNodeServiceRequestJson {
	private String organizationId;
	private String name;

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
