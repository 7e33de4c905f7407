/*
 * Authentication reply carrying the user's id, login, email and names, and the cluster, data
 * centre and node ids, next to the inherited error field. Only id can be read back here; every
 * other field has a setter only.
 */
package com.garnelin.http.user.node.json;

public class UserNodeServiceAuthenticateResponseJson extends UserNodeServiceResponseJson {
	private String id;
	private String login;
	private String email;
	private String firstName;
	private String lastName;
	private String clusterId;
	private String dataCentreId;
	private String nodeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	public void setDataCentreId(String dataCentreId) {
		this.dataCentreId = dataCentreId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
