/*
 * Request to change an organization's plan. It names the organization by id and carries the new
 * plan as a PlanDataJson, and both fields start null.
 */
package com.garnelin.http.user.node.json;

public class UserNodeChangePlanDataRequestJson extends UserNodeServiceRequestJson {
	private String organizationId;
	private PlanDataJson planDataJson;

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public PlanDataJson getPlanDataJson() {
		return planDataJson;
	}

	public void setPlanDataJson(PlanDataJson planDataJson) {
		this.planDataJson = planDataJson;
	}

}
