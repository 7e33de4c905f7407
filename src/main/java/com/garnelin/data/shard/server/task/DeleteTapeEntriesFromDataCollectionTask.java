/*
 * Removes a range of tape entry numbers from each shard of one search index, across a list of
 * search engines. call asks the main data hub to pause the tape, sleeps for the given wait, then
 * fetches the index from each engine. It sends a delete for each shard whose tape entry range
 * overlaps the set range, and stores the returned shard state when the shard survives. The range
 * must be set through the setters before call runs. The first shard error stops the whole run, and
 * the listener then receives this task with the error flag set.
 */
package com.garnelin.data.shard.server.task;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.PauseOperation;
import com.garnelin.data.input.DeleteShardEntryQuery;
import com.garnelin.data.shard.client.SearchEngine;
import com.garnelin.data.shard.client.SearchEngineIndex;
import com.garnelin.data.shard.client.Shard;
import com.garnelin.data.shard.client.json.ShardJson;
import com.garnelin.data.shard.client.response.GetSearchEngineIndexResponse;
import com.garnelin.data.shard.server.handler.json.DeleteShardEntryResponseJson;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.perf.PerformanceMonitor;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class DeleteTapeEntriesFromDataCollectionTask implements Callable<Boolean> {

	static Logger log = Logger
			.getLogger(DeleteTapeEntriesFromDataCollectionTask.class);

	private List<SearchEngine> searchEngines;
	private String nameSpace;
	private String searchIndexId;
	private DeleteTapeEntriesResultListener listener;
	private Configuration configuration = Configuration.getInstance();
	private long waitBeforeDeleteTime;
	private CloseableHttpClient httpClient;

	private String tapeId;
	/**
	 * Inclusive bounds of the tape entry numbers to delete. Only the setters fill them.
	 */
	private long tapeEntryDeleteStart;
	private long tapeEntryDeleteEnd;
	/**
	 * Set at the end of call, just before the listener is told.
	 */
	private boolean errorDeletingEntries;

	public DeleteTapeEntriesFromDataCollectionTask(String tapeId,
			String nameSpace, String searchIndexId,
			List<SearchEngine> searchEngines,
			DeleteTapeEntriesResultListener listener,
			CloseableHttpClient httpClient, long waitBeforeDeleteTimeMs) {
		super();
		this.searchEngines = searchEngines;
		this.nameSpace = nameSpace;
		this.searchIndexId = searchIndexId;
		this.listener = listener;
		this.httpClient = httpClient;
		this.waitBeforeDeleteTime = waitBeforeDeleteTimeMs;
		this.tapeId = tapeId;
	}

	@Override
	public Boolean call() throws Exception {

		PerformanceMonitor.startTime("DeleteTapeEntriesFromDataCollectionTask.call");

		try {
			String mainDataHubService = configuration.getMainDataHubService();
			DataHubClient.pauseOperation(tapeId, mainDataHubService,
					httpClient, PauseOperation.PAUSE_FOR_DELETE_READ);

			// The sleep comes after the pause request and before any index is read.
			Thread.sleep(this.waitBeforeDeleteTime);

			log.info("Waiting for any existing dataAdd threads to finish");

			boolean errorDeletingShardEntries = false;
			for (SearchEngine searchEngine : searchEngines) {

				GetSearchEngineIndexResponse searchIndexResponse = searchEngine
						.getSearchIndex(nameSpace, searchIndexId, true);
				
				SearchEngineIndex searchEngineIndex = searchIndexResponse.getSearchEngineIndex();

				// An engine that has no such index is skipped.
				if (searchEngineIndex != null) {

					List<Shard> shards = searchEngineIndex.getShards();
					for (Shard shard : shards) {						

						// determine if we need to delete any entries for this shard
						if (isDeleteDataFromShard(shard) == false) {
							continue;
						}

						// delete the tape entry range from this shard
						DeleteShardEntryQuery query = new DeleteShardEntryQuery();
						query.setStartTapeEntryNumber(this.tapeEntryDeleteStart);
						query.setEndTapeEntryNumber(this.tapeEntryDeleteEnd);

						DeleteShardEntryResponseJson deleteShardEntrys = searchEngine.deleteShardEntrys(nameSpace, shard.getId(), searchIndexId, query);
						// The returned state is stored whenever the shard still exists. This
						// happens before the error check, so a reply that reports an error still
						// triggers the update when its shard flag is false.
						if (deleteShardEntrys.isShardDeleted() == false) {
							ShardJson updatedShard = deleteShardEntrys.getShard();
							Shard returnedShard = DataConversionUtil.convertShardJsonToShard(updatedShard);
							searchEngine.updateShardState(searchIndexId, nameSpace, returnedShard);
						}
						
						// check for error condition
						if (deleteShardEntrys.isError()) {							
							log.error("Error deleting entries from data collection shard:" + shard + " Message:" + deleteShardEntrys.getErrorMessage());
							errorDeletingShardEntries = true;
							// Leaves this engine's shard loop; the check below then leaves the
							// engine loop, so no later engine is touched.
							break;
						}
					}
					if (errorDeletingShardEntries)
						break;
				}
			}
			this.errorDeletingEntries = errorDeletingShardEntries;
			// The listener is told only when no exception escaped. An exception from any remote
			// call propagates out of call and skips it.
			this.listener.deleteTapeEntriesResults(this);

		} finally {
			PerformanceMonitor.endTime("DeleteTapeEntriesFromDataCollectionTask.call");
		}
		// Returns TRUE whenever call finishes normally, with or without errors; the outcome is in
		// isErrorDeletingEntries.
		return Boolean.TRUE;
	}

	/**
	 * Tests whether the inclusive delete range overlaps the shard's tape entry range. Deleting
	 * 50..60 from a shard holding 55..100 matches the second test, and deleting 10..200 from
	 * 50..100 matches only the third.
	 */
	private boolean isDeleteDataFromShard(Shard shard) {
		// if tapeEntryDeleteStart between shard min and max
		if ((this.tapeEntryDeleteStart >= shard.getTapeEntryNumberMin())
				&& (this.tapeEntryDeleteStart <= shard.getTapeEntryNumberMax())) {

			return true;
		}

		// if end to delete between min and max
		if ((this.tapeEntryDeleteEnd <= shard.getTapeEntryNumberMax())
				&& (this.tapeEntryDeleteEnd >= shard.getTapeEntryNumberMin())) {
			return true;
		}

		// if shard min and max lie within the delete range
		if ((this.tapeEntryDeleteStart <= shard.getTapeEntryNumberMin())
				&& (this.tapeEntryDeleteEnd >= shard.getTapeEntryNumberMax())) {
			return true;
		}

		return false;
	}

	public long getTapeEntryDeleteStart() {
		return tapeEntryDeleteStart;
	}

	public void setTapeEntryDeleteStart(long tapeEntryDeleteStart) {
		this.tapeEntryDeleteStart = tapeEntryDeleteStart;
	}

	public long getTapeEntryDeleteEnd() {
		return tapeEntryDeleteEnd;
	}

	public void setTapeEntryDeleteEnd(long tapeEntryDeleteEnd) {
		this.tapeEntryDeleteEnd = tapeEntryDeleteEnd;
	}

	public boolean isErrorDeletingEntries() {
		return errorDeletingEntries;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getSearchIndexId() {
		return searchIndexId;
	}

	public void setSearchIndexId(String searchIndexId) {
		this.searchIndexId = searchIndexId;
	}

	public String getTapeId() {
		return tapeId;
	}

	public void setTapeId(String tapeId) {
		this.tapeId = tapeId;
	}

	public List<SearchEngine> getSearchEngines() {
		return searchEngines;
	}

	public void setSearchEngines(List<SearchEngine> searchEngines) {
		this.searchEngines = searchEngines;
	}

}
