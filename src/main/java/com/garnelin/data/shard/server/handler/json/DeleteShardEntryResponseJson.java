/*
 * Reply to a shard entry delete. The flag tells whether the whole shard was removed; when it was
 * not, the shard field carries the shard's updated state for the caller to store.
 */
package com.garnelin.data.shard.server.handler.json;

import com.garnelin.data.shard.client.json.SearchEngineResponseJson;
import com.garnelin.data.shard.client.json.ShardJson;

public class DeleteShardEntryResponseJson extends SearchEngineResponseJson {

	private ShardJson shard;
	private boolean shardDeleted;

	public ShardJson getShard() {
		return shard;
	}
	public void setShard(ShardJson shard) {
		this.shard = shard;
	}
	public boolean isShardDeleted() {
		return shardDeleted;
	}
	public void setShardDeleted(boolean shardDeleted) {
		this.shardDeleted = shardDeleted;
	}
	
}
