/*
 * A callback that receives a finished delete task, whose range and error flag it can read.
 */
package com.garnelin.data.shard.server.task;

public interface DeleteTapeEntriesResultListener {

	public void deleteTapeEntriesResults(DeleteTapeEntriesFromDataCollectionTask deleteTapeDCTask);
	
}
