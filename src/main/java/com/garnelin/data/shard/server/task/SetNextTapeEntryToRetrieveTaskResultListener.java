/*
 * Callback that receives the tape id, namespace, search index id and maximum tape entry info once
 * the read head has been set.
 */
package com.garnelin.data.shard.server.task;

import com.garnelin.data.shard.client.healthcheck.TapeEntryInfo;

public interface SetNextTapeEntryToRetrieveTaskResultListener {

	void taskComplete(String tapeId, String nameSpace, String searchIndexId, TapeEntryInfo tapeEntryInfo);
}
