/*
 * Response wrapping one search index, read through getSearchEngineIndex and written through
 * setSearchIndex; null means the engine has no index.
 */
package com.garnelin.data.shard.client.response;

import com.garnelin.data.shard.client.SearchEngineIndex;

public class GetSearchEngineIndexResponse extends SearchEngineResponse {

	private SearchEngineIndex searchIndex;

	public SearchEngineIndex getSearchEngineIndex() {
		return searchIndex;
	}

	public void setSearchIndex(SearchEngineIndex searchIndex) {
		this.searchIndex = searchIndex;
	}
}
