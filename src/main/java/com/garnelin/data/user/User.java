/*
 * Persistent user record holding login, email, name, phone and password fields; flags for
 * anonymous, anonymous-after-logout and internal users; and the data center, cluster and node
 * given at construction. It also holds lists of organization, dashboard and report ids, plus
 * permissions. getNameSpace derives the user's namespace from the anonymous flag and the first
 * organization id through UserManager. clone gives the copy its own organization list, so the
 * copy's organizations can change independently.
 */
package com.garnelin.data.user;

import com.garnelin.data.persistance.NameSpaceProvider;

import java.util.ArrayList;
import java.util.List;

public class User extends StorableItemImpl implements NameSpaceProvider, Cloneable {
	public static String PERSISTANCE_TYPE = "user";
	private static final long serialVersionUID = 1L;
	/**
	 * New users start anonymous, so getNameSpace passes "anonymous" until setAnonymousUser(false)
	 * is called.
	 */
	private boolean anonymousUser = true;
	private boolean anonymousAfterLogout = false;
	private boolean internalUser;

	private String clusterId;
	private String dataCenterId;
	private String searchHistoryHolderId;

	/**
	 * These fields are package-private, so other classes in this package can read and write them
	 * directly, without the accessors.
	 */
	String login;
	String email;
	String firstName;
	String lastName;
	private String nodeId;

	List<String> organizationList = new ArrayList<String>();
	List<String> dashboardIdList = new ArrayList<String>();
	List<String> reportIdList = new ArrayList<String>();
	String password;

	private String phone;

	private UserPermissions permissions = new UserPermissions();

	public User(String dataCenterId, String clusterId, String nodeId) {
		super(PERSISTANCE_TYPE);
		this.dataCenterId = dataCenterId;
		this.clusterId = clusterId;
		this.nodeId = nodeId;
	}

	public String getClusterId() {
		return clusterId;
	}

	/**
	 * The DataCentre accessors read and write the dataCenterId field despite the different
	 * spelling.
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

	public String getNameSpace() {
		// An anonymous user with organizations ["org1", "org2"] gets
		// UserManager.getNameSpaceString("anonymous", "org1"). The organization list must hold at
		// least one id: get(0) throws on an empty list, and a null list causes a
		// NullPointerException.
		String userLoginState = null;
		if (this.isAnonymousUser()) {
			userLoginState = "anonymous";
		} else {
			userLoginState = "known";
		}
		List<String> organizationIdList = getOrganizationList();
		String organizationId = organizationIdList.get(0);
		String nameSpace = UserManager.getNameSpaceString(userLoginState, organizationId);
		return nameSpace;
	}

	public String getNodeId() {
		return nodeId;
	}

	public List<String> getOrganizationList() {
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

	@Override
	public Object clone() throws CloneNotSupportedException {
		User user = (User) super.clone();
		// This override copies only the organization list; the dashboard and report id lists and
		// the permissions object are not copied here.
		List<String> clonedList = new ArrayList<String>(user.getOrganizationList());
		user.setOrganizationList(clonedList);
		return user;
	}

	public boolean isAnonymousAfterLogout() {
		return anonymousAfterLogout;
	}

	public void setAnonymousAfterLogout(boolean anonymousAfterLogout) {
		this.anonymousAfterLogout = anonymousAfterLogout;
	}

	public String toString() {
		return getPersistanceId() + " email:" + getEmail() + " login:" + getLogin() + " organization:"
				+ getOrganizationList();
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List<String> getReportIdList() {
		return reportIdList;
	}

	public void setReportIdList(List<String> reportIdList) {
		this.reportIdList = reportIdList;
	}

	public UserPermissions getPermissions() {
		return permissions;
	}

	public void setPermissions(UserPermissions permissions) {
		this.permissions = permissions;
	}

	public List<String> getDashboardIdList() {
		return dashboardIdList;
	}

	public void setDashboardIdList(List<String> dashboardIdList) {
		this.dashboardIdList = dashboardIdList;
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

	public String getSearchHistoryHolderId() {
		return searchHistoryHolderId;
	}

	public void setSearchHistoryHolderId(String searchHistoryHolderId) {
		this.searchHistoryHolderId = searchHistoryHolderId;
	}

}
