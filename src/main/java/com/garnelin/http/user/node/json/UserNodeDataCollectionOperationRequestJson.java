/*
 * Request to act on an organization's data collection. It carries both ids and a target state
 * given as an int.
 */
package com.garnelin.http.user.node.json;

public class UserNodeDataCollectionOperationRequestJson extends UserNodeServiceRequestJson {
	/**
	 * Defaults to 0 when the request does not set it, so a missing state cannot be told apart from
	 * an explicit 0.
	 */
	private int dataCollectionState;
	private String dataCollectionId;
	private String organizationId;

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

	public int getDataCollectionState() {
		return dataCollectionState;
	}

	public void setDataCollectionState(int dataCollectionState) {
		this.dataCollectionState = dataCollectionState;
	}

}
