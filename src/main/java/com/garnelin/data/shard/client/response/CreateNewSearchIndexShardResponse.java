/*
 * Response holding a newly created shard; createNewShard in the sharding code throws when it is
 * null.
 */
package com.garnelin.data.shard.client.response;

import com.garnelin.data.shard.client.Shard;

public class CreateNewSearchIndexShardResponse extends SearchEngineResponse {
	Shard shard;

	public Shard getShard() {
		return shard;
	}

	public void setShard(Shard shard) {
		this.shard = shard;
	}
}
