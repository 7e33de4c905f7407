/*
 * Carries a request to delete entries from one shard, which is named by namespace, search index id
 * and shard id. The query field says which entries go, and these fields add to what the parent
 * request type carries.
 */
package com.garnelin.data.shard.server.handler.json;

import com.garnelin.data.input.DeleteShardEntryQuery;
import com.garnelin.data.shard.client.json.SearchEngineRequestJson;

public class DeleteShardEntryRequestJson extends SearchEngineRequestJson {

	private String searchIndexId;
	private String nameSpace;
	private String shardId;
	private DeleteShardEntryQuery deleteQuery;
	
	public DeleteShardEntryQuery getDeleteQuery() {
		return deleteQuery;
	}
	public void setDeleteQuery(DeleteShardEntryQuery deleteQuery) {
		this.deleteQuery = deleteQuery;
	}
	public String getSearchIndexId() {
		return searchIndexId;
	}
	public void setSearchIndexId(String searchIndexId) {
		this.searchIndexId = searchIndexId;
	}
	public String getNameSpace() {
		return nameSpace;
	}
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	public String getShardId() {
		return shardId;
	}
	public void setShardId(String shardId) {
		this.shardId = shardId;
	}
	
}
