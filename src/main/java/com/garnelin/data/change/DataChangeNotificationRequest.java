/*
 * Message passed between data hubs about a changed organization or data collection;
 * DataCollectionChangeNotifierTask builds and serializes it, and DataChangeNotificationHandler
 * decodes it. changedDataType selects which handler task runs, and that task reads only its own
 * one of the two JSON payload fields, so the other may stay null.
 */
package com.garnelin.data.change;

import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

public class DataChangeNotificationRequest {

	private String organizationId; /* organization affected */
	/**
	 * Persistance id of the changed item, set by DataChangeNotifierManager from the search index
	 * or the organization.
	 */
	private String changedDataId;
	private String changedDataType; /* persistance type of the changed data */
	private String changedDataClass; /* class name */
	/**
	 * Copied from the organization; together with the organization id and collection name, it
	 * forms the key both handler tasks use to find a tape id.
	 */
	private boolean anonymous;

	/* changed data collection or organization json */
	private SearchIndexJson changedSearchIndexJson;
	private OrganizationJson changedOrganizationJson;
	
	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getChangedDataId() {
		return changedDataId;
	}

	public void setChangedDataId(String changedDataId) {
		this.changedDataId = changedDataId;
	}

	public String getChangedDataType() {
		return changedDataType;
	}

	public void setChangedDataType(String changedDataType) {
		this.changedDataType = changedDataType;
	}

	public String getChangedDataClass() {
		return changedDataClass;
	}

	public void setChangedDataClass(String changedDataClass) {
		this.changedDataClass = changedDataClass;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public SearchIndexJson getChangedSearchIndexJson() {
		return changedSearchIndexJson;
	}

	public void setChangedSearchIndexJson(SearchIndexJson changedSearchIndexJson) {
		this.changedSearchIndexJson = changedSearchIndexJson;
	}

	public OrganizationJson getChangedOrganizationJson() {
		return changedOrganizationJson;
	}

	public void setChangedOrganizationJson(
			OrganizationJson changedOrganizationJson) {
		this.changedOrganizationJson = changedOrganizationJson;
	}
	
	
}
