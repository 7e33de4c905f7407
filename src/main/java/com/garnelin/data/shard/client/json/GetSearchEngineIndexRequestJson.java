/*
 * Request for a data collection's index within a namespace, sending a list of ClientShardInfo
 * entries along with the two ids.
 */
package com.garnelin.data.shard.client.json;

import com.garnelin.data.shard.client.ClientShardInfo;

import java.util.ArrayList;
import java.util.List;

public class GetSearchEngineIndexRequestJson {
	/**
	 * Starts empty and is package-visible; the getter returns this list itself, so adding to it
	 * changes the request.
	 */
	List<ClientShardInfo> clientShardInfos = new ArrayList<ClientShardInfo>();
	
	private String dataCollectionId;
	private String nameSpace;

	public List<ClientShardInfo> getClientShardInfos() {
		return clientShardInfos;
	}

	public void setClientShardInfos(List<ClientShardInfo> clientShardInfos) {
		this.clientShardInfos = clientShardInfos;
	}

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	public void setDataCollectionId(String dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

}
