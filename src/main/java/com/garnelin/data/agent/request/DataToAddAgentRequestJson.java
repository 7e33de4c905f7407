/*
 * Plain data holder for an agent's request to add data. It carries the content together with the
 * collection, namespace, source, organization and agent the content belongs to. Its fields are
 * reached only through getters and setters, with no validation, so a field that is never set stays
 * null for strings and zero for numbers.
 */
package com.garnelin.data.agent.request;

public class DataToAddAgentRequestJson extends AgentRequestJson{

	private String content;
	private String dataCollectionName;
	private String nameSpace;
	/**
	 * Kept as given; this class checks neither the unit nor the range of the timestamp.
	 */
	private long timeInMillis;
	private String dataSourceId;
	private String securityKey;
	/**
	 * Held as given; no ordering or uniqueness is enforced here.
	 */
	private long dataSequenceNumber;
	private String organizationId;
	/**
	 * Numeric collection id, kept apart from the string name in dataCollectionName; nothing here
	 * checks that the two agree.
	 */
	private long dataCollectionId;
	private long agentId;
	private String agentName;
	
	public String getContent() {
		return content;
	}
	
	public String getDataCollectionName() {
		return dataCollectionName;
	}
	public String getNameSpace() {
		return nameSpace;
	}
	public long getTimeInMillis() {
		return timeInMillis;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDataCollectionName(String dataCollectionName) {
		this.dataCollectionName = dataCollectionName;
	}
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
	}
	public String getDataSourceId() {
		return dataSourceId;
	}
	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}
	public String getSecurityKey() {
		return securityKey;
	}
	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}
	public long getDataSequenceNumber() {
		return dataSequenceNumber;
	}
	public void setDataSequenceNumber(long dataSequenceNumber) {
		this.dataSequenceNumber = dataSequenceNumber;
	}
	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public long getDataCollectionId() {
		return dataCollectionId;
	}

	public void setDataCollectionId(long dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}

	public long getAgentId() {
		return agentId;
	}

	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	
}
