/*
 * Request body for creating a user: user and organization ids, login, contact and name fields,
 * anonymous and internal flags, and a UserPermissions object. It also carries the cluster, data
 * centre and node identifiers. It repeats UserNodeInfo's identity and placement fields but has no
 * password, and adds phone and permissions.
 */
package com.garnelin.http.user.node.json;

import com.garnelin.data.user.UserPermissions;

public class UserNodeCreateUserRequestJson extends UserNodeServiceRequestJson {
	private String userId;
	private String organizationId;
	/**
	 * Both booleans here are primitives, so an unset flag arrives as false rather than absent.
	 */
	private boolean anonymous;
	private String login;
	private String email;
	private String firstName;
	private String lastName;
	private String phone;
	private boolean internalUser;
	/**
	 * The only non-string object field; it stays null unless set, and the setter stores the
	 * reference it is given.
	 */
	private UserPermissions permissions;
	private String clusterId;
	private String dataCentreId;
	private String nodeId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isInternalUser() {
		return internalUser;
	}

	public void setInternalUser(boolean internalUser) {
		this.internalUser = internalUser;
	}

	public UserPermissions getPermissions() {
		return permissions;
	}

	public void setPermissions(UserPermissions permissions) {
		this.permissions = permissions;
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
}
