/*
 * Reply to a create-shard request, carrying the new shard's state as ShardJson.
 */
package com.garnelin.data.shard.client.json;

public class CreateNewShardResponseJson extends SearchEngineResponseJson {
	private ShardJson shardJson;

	public ShardJson getShardJson() {
		return shardJson;
	}

	public void setShardJson(ShardJson shardJson) {
		this.shardJson = shardJson;
	}
}
