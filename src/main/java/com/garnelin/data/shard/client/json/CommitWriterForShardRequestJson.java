/*
 * Request body naming one shard by namespace, search index id and shard id; all three are null
 * until set, and nothing here checks them.
 */
package com.garnelin.data.shard.client.json;

public class CommitWriterForShardRequestJson extends SearchEngineRequestJson {
	private String searchIndexId;
	private String namespace;
	private String shardId;
	
	public String getSearchIndexId() {
		return searchIndexId;
	}
	public void setSearchIndexId(String searchIndexId) {
		this.searchIndexId = searchIndexId;
	}
	public String getNamespace() {
		return namespace;
	}
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	public String getShardId() {
		return shardId;
	}
	public void setShardId(String shardId) {
		this.shardId = shardId;
	}
	
}
