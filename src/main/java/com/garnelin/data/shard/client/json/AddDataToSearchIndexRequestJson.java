/*
 * Request body for adding a batch of DataEvent records to one shard of a search index, which it
 * names by namespace, index id, shard id and data source id.
 */
package com.garnelin.data.shard.client.json;

import com.garnelin.data.shard.client.DataEvent;

import java.util.ArrayList;
import java.util.List;

public class AddDataToSearchIndexRequestJson extends SearchEngineRequestJson {

	private String searchIndexId;
	private String namespace;
	private String shardId;
	private String dataSourceId;
	/**
	 * Starts as an empty list so events can be added through the getter without calling the
	 * setter; the getter returns this same list, and the setter replaces it.
	 */
	private List<DataEvent> logDataList = new ArrayList<DataEvent>();
	
	public String getSearchIndexId() {
		return searchIndexId;
	}
	public void setSearchIndexId(String searchIndexId) {
		this.searchIndexId = searchIndexId;
	}
	public String getShardId() {
		return shardId;
	}
	public void setShardId(String shardId) {
		this.shardId = shardId;
	}
	public String getDataSourceId() {
		return dataSourceId;
	}
	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}
	public String getNamespace() {
		return namespace;
	}
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	public List<DataEvent> getLogDataList() {
		return logDataList;
	}
	public void setLogDataList(List<DataEvent> logDataList) {
		this.logDataList = logDataList;
	}
	
	
}
