/*
 * JSON shape of an organization: identity, an anonymous flag, a search index limit, two disk names
 * and a plan object. It also holds lists of search indexes, search engines, data hub hosts,
 * dashboard ids, report ids and user strings. The list fields start empty and have getters only,
 * so callers fill them in place rather than replacing them.
 */
package com.garnelin.http.user.node.json;

import java.util.ArrayList;
import java.util.List;

public class OrganizationJson {
	private String id;
	private String name;
	private boolean anonymous;
	/**
	 * Primitive int, so it reads zero until set.
	 */
	private int maxSearchIndexesAllowed;
	private String indexMainDisk;
	private String tapeMainDisk;
	/**
	 * Unlike the lists it has no default and stays null until the setter is called.
	 */
	private OrganizationPlanDataJson organizationPlanDataJson;
	private List<SearchIndexJson> searchIndexList = new ArrayList<SearchIndexJson>();
	private List<SearchEngineInfoJson> searchEnginesForOrganization = new ArrayList<SearchEngineInfoJson>();
	/**
	 * Holds HostInfoJson values, whose equals compares name, port, type and disabled flag, so
	 * contains and remove match entries by those fields.
	 */
	private List<HostInfoJson> dataHubs = new ArrayList<HostInfoJson>();
	private List<String> dashboardIds = new ArrayList<String>();
	private List<String> reportIds = new ArrayList<String>();
	private List<String> users = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public int getMaxSearchIndexesAllowed() {
		return maxSearchIndexesAllowed;
	}

	public void setMaxSearchIndexesAllowed(int maxSearchIndexesAllowed) {
		this.maxSearchIndexesAllowed = maxSearchIndexesAllowed;
	}

	/**
	 * This class has no getter for indexMainDisk; a field-reading serializer such as Gson still
	 * includes it.
	 */
	public void setIndexMainDisk(String indexMainDisk) {
		this.indexMainDisk = indexMainDisk;
	}

	public String getTapeMainDisk() {
		return tapeMainDisk;
	}

	public void setTapeMainDisk(String tapeMainDisk) {
		this.tapeMainDisk = tapeMainDisk;
	}

	public OrganizationPlanDataJson getOrganizationPlanDataJson() {
		return organizationPlanDataJson;
	}

	public void setOrganizationPlanDataJson(OrganizationPlanDataJson organizationPlanDataJson) {
		this.organizationPlanDataJson = organizationPlanDataJson;
	}

	public List<SearchIndexJson> getSearchIndexList() {
		return searchIndexList;
	}

	public List<SearchEngineInfoJson> getSearchEnginesForOrganization() {
		return searchEnginesForOrganization;
	}

	public List<HostInfoJson> getDataHubs() {
		return dataHubs;
	}

	public List<String> getDashboardIds() {
		return dashboardIds;
	}

	public List<String> getReportIds() {
		return reportIds;
	}

	public List<String> getUsers() {
		return users;
	}
}
