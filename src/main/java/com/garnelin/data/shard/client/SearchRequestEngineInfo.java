/*
 * For one request, groups a search engine, its index, and the shards to search on that engine,
 * plus an overloaded flag that stays false until set.
 */
package com.garnelin.data.shard.client;

import java.util.List;

public class SearchRequestEngineInfo {

	public SearchEngine searchEngine;
	public SearchEngineIndex searchIndex;
	public List<Shard> shards;
	public boolean overloaded;

	public SearchRequestEngineInfo (SearchEngine searchEngine, SearchEngineIndex searchIndex, List<Shard> shards) {
		this.searchEngine = searchEngine;
		this.searchIndex = searchIndex;
		this.shards = shards;
	}

}
