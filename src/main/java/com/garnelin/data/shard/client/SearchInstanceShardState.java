/*
 * Serializable record pairing a shard's search response with the time that shard's search started.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.shard.client.response.SearchShardResponse;

import java.io.Serializable;

public class SearchInstanceShardState implements Serializable {

	public long searchStartTime;
	public SearchShardResponse searchShardResponse;
}
