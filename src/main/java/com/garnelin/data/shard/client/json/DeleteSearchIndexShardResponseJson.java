/*
 * Reply to a shard delete, listing shards as ShardJson; the list starts empty, so a reply without
 * shards still gives a list rather than null.
 */
package com.garnelin.data.shard.client.json;

import java.util.ArrayList;
import java.util.List;

public class DeleteSearchIndexShardResponseJson extends SearchEngineResponseJson {

	List<ShardJson> shardsJson = new ArrayList<ShardJson>();

	public List<ShardJson> getShardsJson() {
		return shardsJson;
	}

	public void setShardsJson(List<ShardJson> shardsJson) {
		this.shardsJson = shardsJson;
	}

	
}
