/*
 * Holds the outcome of one health check on a tape's data collection: a result list for each search
 * engine, plus the tape, namespace and search index ids. The listener reuses those ids to build
 * its follow-up task and its data hub call.
 */
package com.garnelin.data.shard.client.json;

import java.util.List;

public class DataCollectionHealthCheckResult {
	private List<SearchEngineDCHealthCheckResult> engineHealthCheckResultsList;
	private String tapeId;
	private String nameSpace;
	private String searchIndexId;
	/**
	 * False unless set; DataCollectionMaintenanceManager reads it first and, when it is true,
	 * skips the per-engine results and every follow-up step.
	 */
	private boolean healthCheckFailed;
	
	public DataCollectionHealthCheckResult(
			List<SearchEngineDCHealthCheckResult> engineHealthCheckResultsList, 
			String tapeId, String nameSpace, String searchIndexId) {
		this.engineHealthCheckResultsList = engineHealthCheckResultsList;
		this.tapeId = tapeId;
		this.nameSpace = nameSpace;
		this.searchIndexId = searchIndexId;
	}
	public List<SearchEngineDCHealthCheckResult> getEngineHealthCheckResultsList() {
		return engineHealthCheckResultsList;
	}
	public void setEngineHealthCheckResultsList(
			List<SearchEngineDCHealthCheckResult> engineHealthCheckResultsList) {
		this.engineHealthCheckResultsList = engineHealthCheckResultsList;
	}
	public String getTapeId() {
		return tapeId;
	}
	public void setTapeId(String tapeId) {
		this.tapeId = tapeId;
	}
	public String getNameSpace() {
		return nameSpace;
	}
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	public String getSearchIndexId() {
		return searchIndexId;
	}
	public void setSearchIndexId(String searchIndexId) {
		this.searchIndexId = searchIndexId;
	}
	public boolean isHealthCheckFailed() {
		return healthCheckFailed;
	}
	public void setHealthCheckFailed(boolean healthCheckFailed) {
		this.healthCheckFailed = healthCheckFailed;
	}
	
}
