/*
 * Registration request for the user node: login and password, email, names and phone, organization
 * and company, the cluster, data centre and node ids, and an internalUser flag, on top of the
 * common request fields. Most fields have both a getter and a setter; userId and companyName have
 * only getters, and phone has only a setter.
 */
package com.garnelin.http.user.node.json;

public class UserNodeServiceRegisterRequestJson extends UserNodeServiceRequestJson {
	/**
	 * No setter in this class, so code using it can read userId but not set it.
	 */
	private String userId;
	private String login;
	private String password;
	private String email;
	private String firstName;
	private String lastName;
	/**
	 * Set-only: nothing here reads phone back.
	 */
	private String phone;
	private String organizationId;
	/**
	 * Getter only, like userId.
	 */
	private String companyName;
	private String clusterId;
	private String dataCentreId;
	private String nodeId;
	/**
	 * Primitive, so false when never set.
	 */
	private boolean internalUser;

	public String getUserId() {
		return userId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getClusterId() {
		return clusterId;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	public String getDataCentreId() {
		return dataCentreId;
	}

	public void setDataCentreId(String dataCentreId) {
		this.dataCentreId = dataCentreId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public boolean isInternalUser() {
		return internalUser;
	}

	public void setInternalUser(boolean internalUser) {
		this.internalUser = internalUser;
	}
}
