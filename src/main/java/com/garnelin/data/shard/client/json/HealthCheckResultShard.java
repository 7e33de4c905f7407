/*
 * Result of checking one shard, which it identifies by namespace, search index id and shard id,
 * with an error flag, a message and whether the shard exists.
 */
package com.garnelin.data.shard.client.json;

public class HealthCheckResultShard {
	/**
	 * DataCollectionMaintenanceManager.checkIfHealthy counts the whole data collection as
	 * unhealthy when this is true for any one shard on any engine.
	 */
	private boolean error;
	private String message;
	private boolean shardExists;
	private String searchIndexId;
	private String shardId;
	private String namespace;
	
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isShardExists() {
		return shardExists;
	}
	public void setShardExists(boolean shardExists) {
		this.shardExists = shardExists;
	}
	public String getSearchIndexId() {
		return searchIndexId;
	}
	public void setSearchIndexId(String searchIndexId) {
		this.searchIndexId = searchIndexId;
	}
	public String getShardId() {
		return shardId;
	}
	public void setShardId(String shardId) {
		this.shardId = shardId;
	}
	public String getNamespace() {
		return namespace;
	}
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	
}
