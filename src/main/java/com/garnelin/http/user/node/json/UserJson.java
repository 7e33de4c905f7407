/*
 * A serializable description of a user: identity and contact details, login and password,
 * namespace, and node, cluster and data centre ids. It also holds the organizations, dashboards
 * and reports linked by id, and a UserPermissions object. A new instance starts as an anonymous
 * user with empty lists and its own UserPermissions, so the list and permissions getters return no
 * null until a setter passes null. toString prints the persistance id, email and organization
 * list.
 */
package com.garnelin.http.user.node.json;

import com.garnelin.data.user.UserPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserJson implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to true, so a user counts as anonymous until setAnonymousUser(false) is called.
	 */
	private boolean anonymousUser = true;
	private boolean anonymousAfterLogout = false;
	private boolean internalUser;
	private String persistanceId;
	private String clusterId;
	private String dataCenterId;
	/**
	 * login, email, the two names, the three id lists and password have package access, so classes
	 * in this package can read or write them without the accessors.
	 */
	String login;
	String email;
	String firstName;
	String lastName;
	private String nameSpace;
	private String nodeId;
	List<String> organizationList = new ArrayList<String>();
	List<String> dashboardIdList = new ArrayList<String>();
	List<String> reportIdList = new ArrayList<String>();
	String password;
	private String phone;
	/**
	 * Each user gets its own permissions object, rather than all users sharing one.
	 */
	private UserPermissions permissions = new UserPermissions();

	public String getClusterId() {
		return clusterId;
	}

	/**
	 * Reads the dataCenterId field. get/setDataCentreId are the only accessors for it.
	 */
	public String getDataCentreId() {
		return dataCenterId;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNodeId() {
		return nodeId;
	}

	public List<String> getOrganizationList() {
		// Returns the stored list itself, so adding organizations through it changes this user.
		return organizationList;
	}

	public String getPassword() {
		return password;
	}

	public boolean isAnonymousUser() {
		return anonymousUser;
	}

	public void setAnonymousUser(boolean anonymousUser) {
		this.anonymousUser = anonymousUser;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	public void setDataCentreId(String dataCentreId) {
		this.dataCenterId = dataCentreId;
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

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setOrganizationList(List<String> organizationList) {
		this.organizationList = organizationList;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAnonymousAfterLogout() {
		return anonymousAfterLogout;
	}

	public void setAnonymousAfterLogout(boolean anonymousAfterLogout) {
		this.anonymousAfterLogout = anonymousAfterLogout;
	}

	@Override
	public String toString() {
		// The list prints through List.toString. For example, id p1 with organizations o1 and o2
		// and no email gives "p1 email:null organization:[o1, o2]".
		return getPersistanceId() + " email:" + getEmail() + " organization:"
				+ getOrganizationList();
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPersistanceId() {
		return persistanceId;
	}

	public void setPersistanceId(String persistanceId) {
		this.persistanceId = persistanceId;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String namespace) {
		this.nameSpace = namespace;
	}

	public List<String> getDashboardIdList() {
		return dashboardIdList;
	}

	public void setDashboardIdList(List<String> dashboardIdList) {
		this.dashboardIdList = dashboardIdList;
	}

	public UserPermissions getPermissions() {
		return permissions;
	}

	public void setPermissions(UserPermissions permissions) {
		this.permissions = permissions;
	}

	public List<String> getReportIdList() {
		return reportIdList;
	}

	public void setReportIdList(List<String> reportIdList) {
		this.reportIdList = reportIdList;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public boolean isInternalUser() {
		return internalUser;
	}

	public void setInternalUser(boolean internalUser) {
		this.internalUser = internalUser;
	}

}
