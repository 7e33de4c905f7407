/*
 * Holds per-collection sharding memory: for each search engine, a fixed-size ring of recently used
 * shard ids, plus the index of the engine used last. Callers size it with
 * reInitializeStateIfRequired before each selection, then record the chosen engine and shard with
 * updateState, and getRecentlyUsedShards exposes one engine's ring for the skip check.
 */
package com.garnelin.data.shard.client.sharding;

import org.apache.log4j.Logger;

public class DataCollectionShardingState {
	static Logger log = Logger.getLogger(DataCollectionShardingState.class);

	/**
	 * Rows are engines and columns are slots; a null slot marks where the next id is written.
	 */
	String[][] recentlyUsedShardsPerEngine;
	long numEntriesAdded;


	int[] lastUsedShardPerEngine;
	int lastUsedSearchEngine = -1;
	
	public void reInitializeStateIfRequired(int maxShardsPerTimeInterval,
			int numSearchEngines) {
		if (this.recentlyUsedShardsPerEngine == null) {
			this.recentlyUsedShardsPerEngine = new String[numSearchEngines][maxShardsPerTimeInterval];
			this.lastUsedShardPerEngine = new int[numSearchEngines];
			initializeLastUsedShardPerEngine(lastUsedShardPerEngine);

		} else if (this.recentlyUsedShardsPerEngine.length != numSearchEngines
				|| this.recentlyUsedShardsPerEngine[0].length !=maxShardsPerTimeInterval) {
			this.recentlyUsedShardsPerEngine = new String[numSearchEngines][maxShardsPerTimeInterval];
			this.lastUsedShardPerEngine = new int[numSearchEngines];
			initializeLastUsedShardPerEngine(lastUsedShardPerEngine);

		}
	}

	/**
	 * The engine index must fall within the rows sized by reInitializeStateIfRequired, or the
	 * array access throws.
	 */
	public void updateState(int lastUsedSearchEngineIndex,
			String lastUsedShardId) {
		this.lastUsedSearchEngine = lastUsedSearchEngineIndex;
		boolean updated = false;
		String[] recentlyUsedShards = recentlyUsedShardsPerEngine[lastUsedSearchEngineIndex];
		for (int i = 0; i < recentlyUsedShards.length; i++) {
			if (recentlyUsedShards[i] != null) {
				continue;
			}
			updated = true;
			recentlyUsedShards[i] = lastUsedShardId;
         // Clearing the slot after the one just filled keeps a null gap ahead of the newest id, so
         // the oldest entry is overwritten next; with 3 slots, writing slot 2 clears slot 0, and
         // with 1 slot the id is cleared at once.
         if (i+1 < recentlyUsedShards.length){
			recentlyUsedShards[i+1] = null;
         }else{
        	 recentlyUsedShards[0] = null;
         }

			break;

		}

		// Reached only when no slot was null; the whole ring is wiped.
		if (!updated) {
			log.error("recently used shards not updated, this should not happen,resetting.");
			for (int i = 0; i < recentlyUsedShards.length; i++) {
				recentlyUsedShards[i] = null;				
			}
		}
	}

	private void initializeLastUsedShardPerEngine(int[] lastUsedShardPerEngine) {
		for (int i = 0; i < lastUsedShardPerEngine.length; i++) {
			lastUsedShardPerEngine[i] = -1;
		}		
	}

	public String[] getRecentlyUsedShards(int engineIndex) {
		return recentlyUsedShardsPerEngine[engineIndex];
	}

}
