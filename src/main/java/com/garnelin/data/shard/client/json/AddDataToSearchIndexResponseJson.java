/*
 * Reply to an add-data request: it carries the shard's state as ShardJson and a deleted flag that
 * stays false unless set.
 */
package com.garnelin.data.shard.client.json;

public class AddDataToSearchIndexResponseJson extends SearchEngineResponseJson {

	private ShardJson shardJson; 
	private boolean deleted;
	public ShardJson getShardJson() {
		return shardJson;
	}
	public void setShardJson(ShardJson shardJson) {
		this.shardJson = shardJson;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

}
