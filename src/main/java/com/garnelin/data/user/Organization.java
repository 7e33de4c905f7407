/*
 * Persistent record of an organization: its name, anonymity flag, role, current plan and plan
 * history, plus lists of search index, data parser, dashboard, report and user ids, search engine
 * info and data hub hosts. getNameSpace builds the organization's own namespace from the anonymity
 * flag and the persistence id held by StorableItemImpl. The static NAME_SPACE_PROVIDER is an
 * OrganizationNamespaceProvider, which returns the empty namespace. Field initializers give each
 * new organization a limit of 40 search indexes, the first index and tape disks, and empty lists.
 */
package com.garnelin.data.user;

import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents organizations in the system.
 * 
 */
public class Organization extends StorableItemImpl implements Cloneable, NameSpaceProvider {
	/**
	 * Static and not final, so one provider object is shared by all organizations, and reassigning
	 * it affects every caller.
	 */
	public static NameSpaceProvider NAME_SPACE_PROVIDER = new OrganizationNamespaceProvider();
	/**
	 * Type key passed to the superclass constructor; because it is public and not final,
	 * reassigning it changes the type used by organizations created afterwards.
	 */
	public static String PERSISTANCE_TYPE = "organization";

	private static final long serialVersionUID = 1L;
	private String name;
	private boolean isAnonymous;
	private String role;
	/**
	 * These defaults apply to every new instance until a setter replaces them.
	 */
	private int maxSearchIndexesAllowed = 40;
	private String indexMainDisk = "indexMainDisk1";
	private String tapeMainDisk = "tapeMainDisk1";

	/**
	 * Getters and setters in this class hand out and store the list objects themselves, so a
	 * caller that adds to a returned list changes this organization.
	 */
	public List<String> getDataParsers() {
		return dataParsers;
	}

	public void setDataParsers(List<String> dataParsers) {
		this.dataParsers = dataParsers;
	}

	private OrganizationPlanData currentPlan;
	private List<String> dataParsers = new ArrayList<String>();
	private List<OrganizationPlanData> planHistory = new ArrayList<OrganizationPlanData>();
	private List<SearchEngineInfo> searchEnginesForOrganization = new ArrayList<SearchEngineInfo>();
	private List<HostInfo> dataHubs = new ArrayList<HostInfo>();
	private List<String> dashboardIds = new ArrayList<String>();
	private List<String> reportIds = new ArrayList<String>();
	private List<String> searchIndexIdList = new ArrayList<String>();
	private List<String> users = new ArrayList<String>();

	public Organization() {
		super(PERSISTANCE_TYPE);
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	public List<String> getSearchIndexIdList() {
		return searchIndexIdList;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSearchIndexIdList(List<String> searchIndexIdList) {
		this.searchIndexIdList = searchIndexIdList;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Only super.clone is called; unlike User.clone, no list or plan is copied here, so any
		// copying of those depends on the superclass.
		Organization clonedOrg = (Organization) super.clone();
		return clonedOrg;
	}

	public OrganizationPlanData getCurrentPlan() {
		return currentPlan;
	}

	public void setCurrentPlan(OrganizationPlanData currentPlan) {
		this.currentPlan = currentPlan;
	}

	public List<OrganizationPlanData> getPlanHistory() {
		return planHistory;
	}

	public void setPlanHistory(List<OrganizationPlanData> planHistory) {
		this.planHistory = planHistory;
	}

	public String toString() {
		return "id:" + getPersistanceId() + " Name:" + getName();
	}

	/**
	 * The namespace has the form /&lt;anonymous or known user&gt;/organization_&lt;persistance id&gt;.
	 */
	@Override
	public String getNameSpace() {
		// An anonymous organization with persistence id 7 yields "/" + Constants.USER_ANONYMOUS +
		// "/organization_7". A non-anonymous one uses Constants.USER_KNOWN instead.
		String anonymousStr = Constants.USER_ANONYMOUS;
		if (!this.isAnonymous) {
			anonymousStr = Constants.USER_KNOWN;
		}
		return "/" + anonymousStr + "/" + "organization_" + getPersistanceId();
	}

	public List<SearchEngineInfo> getSearchEnginesForOrganization() {
		return searchEnginesForOrganization;
	}

	public void setSearchEnginesForOrganization(List<SearchEngineInfo> searchEnginesForOrganization) {
		this.searchEnginesForOrganization = searchEnginesForOrganization;
	}

	/**
	 * Defaults to false, so a new organization uses the known-user namespace until
	 * setAnonymous(true) is called.
	 */
	public boolean isAnonymous() {
		return isAnonymous;
	}

	public void setAnonymous(boolean isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public List<HostInfo> getDataHubs() {
		return dataHubs;
	}

	public void setDataHubs(List<HostInfo> dataHubs) {
		this.dataHubs = dataHubs;
	}

	public List<String> getDashboardIds() {
		return dashboardIds;
	}

	public void setDashboardIds(List<String> dashboardIds) {
		this.dashboardIds = dashboardIds;
	}

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}

	public List<String> getReportIds() {
		return reportIds;
	}

	public void setReportIds(List<String> reportIds) {
		this.reportIds = reportIds;
	}

	public String getIndexMainDisk() {
		return indexMainDisk;
	}

	public void setIndexMainDisk(String indexMainDisk) {
		this.indexMainDisk = indexMainDisk;
	}

	public String getTapeMainDisk() {
		return tapeMainDisk;
	}

	public void setTapeMainDisk(String tapeMainDisk) {
		this.tapeMainDisk = tapeMainDisk;
	}

	public int getMaxSearchIndexesAllowed() {
		return maxSearchIndexesAllowed;
	}

	public void setMaxSearchIndexesAllowed(int maxSearchIndexesAllowed) {
		this.maxSearchIndexesAllowed = maxSearchIndexesAllowed;
	}
}
