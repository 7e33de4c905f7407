/*
 * Reply holding a list of ServerShardInfo entries; the list starts empty, and the setter replaces
 * it as a whole.
 */
package com.garnelin.data.shard.client.json;

import java.util.ArrayList;
import java.util.List;

public class GetSearchEngineIndexResponseJson {

	List<ServerShardInfo> serverShardInfos = new ArrayList<ServerShardInfo>();

	public List<ServerShardInfo> getServerShardInfos() {
		return serverShardInfos;
	}

	public void setServerShardInfos(List<ServerShardInfo> serverShardInfos) {
		this.serverShardInfos = serverShardInfos;
	}

}
