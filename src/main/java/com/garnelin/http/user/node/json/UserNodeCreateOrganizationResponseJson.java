/*
 * Response to creating an organization that returns its details as an OrganizationJson, which is
 * null until set.
 */
package com.garnelin.http.user.node.json;

public class UserNodeCreateOrganizationResponseJson extends UserNodeServiceResponseJson {
	private OrganizationJson organizationJson;

	public OrganizationJson getOrganizationJson() {
		return organizationJson;
	}

	public void setOrganizationJson(OrganizationJson organizationJson) {
		this.organizationJson = organizationJson;
	}

}
