package com.garnelin.data.hub.handler.json;

/**
 * Common request parameters for an operation that was issued to a Diviner (by a user
 * usually) that will be performed on a data tape (for example triggering a data tape
 * health check)
 * 
 *
 */
public class DataHubOperationRequestJson extends DataHubRequestJson {

	
	
	/**
	 * The id of the tape this operation is being requested for
	 */
	private String tapeId;
	
	/**
	 * The name of the search index that the operation should apply to
	 */
	private String searchIndexName;
	
	
	/**
	 * The namespace of the data collection the operation should apply to
	 */
	private String nameSpace;
	
	/**
	 * The organization id of the data collection the operation should apply to
	 */
	private String organizationId;
	
	/**
	 * Whether the user performing the operation is anonymous
	 */
	boolean anonymous;

	/**
	 * Gets the name of the search index that the operation should apply to
	 * @return the name of the search index that the operation should apply to
	 */
	public String getSearchIndexName() {
		// Like the other string fields of this class, this starts null, and nothing here requires
		// it to be set.
		return searchIndexName;
	}

	/**
	 * Sets the name of the search index that the operation should apply to
	 * @param search_index_nameIn the name of the search index that the operation should apply to
	 */
	public void setSearchIndexName(String search_index_nameIn) {
		this.searchIndexName = search_index_nameIn;
	}

	/**
	 * Gets the organization id of the data collection the operation should apply to
	 * @return the organization id of the data collection the operation should apply to
	 */
	public String getOrganizationId() {
		return organizationId;
	}

	/**
	 * Sets the organization id of the data collection the operation should apply to
	 * @param organization_idIn the organization id of the data collection the operation should apply to
	 */
	public void setOrganizationId(String organization_idIn) {
		this.organizationId = organization_idIn;
	}

	/**
	 * Gets whether the user performing the operation is anonymous
	 * @return whether the user performing the operation is anonymous
	 */
	public boolean isAnonymous() {
		// Defaults to false. The field has package access, so code in this package can also read
		// or write it directly.
		return anonymous;
	}

	/**
	 * Sets whether the user performing the operation is anonymous
	 * @param anonymousIn whether the user performing the operation is anonymous
	 */
	public void setAnonymous(boolean anonymousIn) {
		this.anonymous = anonymousIn;
	}
	
	
	/**
	 * Gets the namespace of the data collection the operation should apply to
	 * @return the namespace of the data collection the operation should apply to
	 */
	public String getNameSpace() {
		return nameSpace;
	}

	/**
	 * Sets the namespace of the data collection the operation should apply to
	 * @param name_spaceIn the namespace of the data collection the operation should apply to
	 */
	public void setNameSpace(String name_spaceIn) {
		// The namespace, organization id and index name together narrow which data collection the
		// operation touches.
		this.nameSpace = name_spaceIn;
	}
	
	/**
	 * The tape the operation targets; null until set, since the field has no default.
	 */
	public String getTapeId() {
		return tapeId;
	}

	/**
	 * Stored as given, with no check for null or empty ids.
	 */
	public void setTapeId(String tape_idIn) {
		this.tapeId = tape_idIn;
	}
	
}
