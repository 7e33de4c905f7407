/*
 * Response carrying the shard that data went to, plus a deleted flag, added to whatever
 * SearchEngineResponse holds.
 */
package com.garnelin.data.shard.client.response;

import com.garnelin.data.shard.client.Shard;

public class AddDataToShardResponse extends SearchEngineResponse {

	private Shard shard;
	private boolean deleted;
	
	public Shard getShard() {
		return shard;
	}

	public void setShard(Shard shard) {
		this.shard = shard;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

}
