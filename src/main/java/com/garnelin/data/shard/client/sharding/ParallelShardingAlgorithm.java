/*
 * Chooses where an incoming data event is stored. For each data collection, the engines in the
 * passed list take turns. On the chosen engine, the first usable shard is picked; if there is
 * none, a new shard is created there. Per-collection state lives in a concurrent map, and each
 * selection runs while synchronized on that collection's state, so different collections proceed
 * independently. The chosen shard id is recorded last, so the next call for that collection moves
 * on to another engine and skips the shard.
 */
package com.garnelin.data.shard.client.sharding;

import com.garnelin.data.shard.client.AddToSearchEngineInfo;
import com.garnelin.data.shard.client.DataEvent;
import com.garnelin.data.shard.client.DataToAdd;
import com.garnelin.data.shard.client.SearchEngine;
import com.garnelin.data.shard.client.SearchEngineException;
import com.garnelin.data.shard.client.SearchEngineIndex;
import com.garnelin.data.shard.client.Shard;
import com.garnelin.data.shard.client.response.CreateNewSearchIndexShardResponse;
import com.garnelin.data.shard.client.response.GetSearchEngineIndexResponse;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/*
 * Picks search engines in round robin order and, per engine, skips shards
 * that were used recently for the same data collection.
 */
public class ParallelShardingAlgorithm implements ShardingAlogrithm {
   ParallelShardingAlgorithm() {
   }

   static Logger log = Logger.getLogger(ParallelShardingAlgorithm.class);
  

   private static ShardingAlogrithm parallelShardingAlgorithm;
   private Map<String, DataCollectionShardingState> dataCollectionIdToStateMap = new ConcurrentHashMap<>();

   /**
    * Creates the shared instance on the first call and returns that same one afterwards.
    */
   public static ShardingAlogrithm getInstance() {
      if (parallelShardingAlgorithm == null) {
         parallelShardingAlgorithm = new ParallelShardingAlgorithm();
      }
      return parallelShardingAlgorithm;
   }

   @Override
   public AddToSearchEngineInfo getSearchEngineAndShardToAddDataTo(DataToAdd dataToAdd, List<SearchEngine> searchEngines,
         DataEvent logData) throws SearchEngineException {

      int maxParallelShardsPerTimeIntervalPerEngine = dataToAdd.getMaxShardsPerTimeInterval();

      // Zero would give each engine's ring no slots, so it falls back to 1.
      if (maxParallelShardsPerTimeIntervalPerEngine == 0) {
         log.error("maxParallelShardsPerTimeIntervalPerEngine not set, using value 1");
         maxParallelShardsPerTimeIntervalPerEngine = 1;
      }

      AddToSearchEngineInfo searchEngineInfo = new AddToSearchEngineInfo();
      String dataCollectionId = dataToAdd.getDataCollectionId();

      DataCollectionShardingState dataCollectionshardingState = this.dataCollectionIdToStateMap.get(dataCollectionId);

      if (dataCollectionshardingState == null) {
         dataCollectionshardingState = new DataCollectionShardingState();
         this.dataCollectionIdToStateMap.put(dataCollectionId, dataCollectionshardingState);
      }

      // Resizes the state when the engine count or the shard limit has changed, which clears its
      // history.
      dataCollectionshardingState.reInitializeStateIfRequired(maxParallelShardsPerTimeIntervalPerEngine, searchEngines.size());

      SearchEngine nextSearchEngine = null;
      int indexForLastUsedEngine = 0;
      Shard nextShardToUse = null;
      // Locking the collection's state serialises selections for that collection, so two events
      // cannot read the same ring and both pick the same shard.
      synchronized (dataCollectionshardingState) {
         nextSearchEngine = getNextSearchEngineToUse(dataCollectionshardingState, searchEngines);
         // The engine's position in the list is its row in the state.
         indexForLastUsedEngine = searchEngines.indexOf(nextSearchEngine);
         List<Shard> shards = getShardsFromEngineForIndex(dataToAdd, nextSearchEngine);
         if (shards != null) {
            nextShardToUse = getNextShardToUse(dataCollectionshardingState, shards, logData, indexForLastUsedEngine);
         }

         // Reached when the engine has no index, a closed shard was hit, or every accepting shard
         // is in the recent ring.
         if (nextShardToUse == null) {
            log.info("Creating new shard for data collection:" + dataCollectionId);
            nextShardToUse = createNewShard(dataToAdd, nextSearchEngine);
         }

         searchEngineInfo.searchEngine = nextSearchEngine;
         searchEngineInfo.shard = nextShardToUse;
         searchEngineInfo.searchIndex = getSearchIndex(dataToAdd, nextSearchEngine);
         searchEngineInfo.totalEntriesInIndex = logData.getDataSourceLineNumber();
         String lastUsedShardId = nextShardToUse.getId();
         // Recorded after the choice and inside the lock, so the next call advances the engine and
         // skips this shard.
         dataCollectionshardingState.updateState(indexForLastUsedEngine, lastUsedShardId);
      }
      return searchEngineInfo;
   }

   protected void updateShardState(SearchEngine nextSearchEngine, Shard nextShardToUse, DataToAdd dataToAdd) {
      nextSearchEngine.updateShardState(dataToAdd.getDataCollectionId(), dataToAdd.getNameSpace(), nextShardToUse);
   }

   protected SearchEngineIndex getSearchIndex(DataToAdd dataToAdd, SearchEngine nextSearchEngine) {
      GetSearchEngineIndexResponse response = nextSearchEngine.getSearchIndex(dataToAdd.getNameSpace(), dataToAdd.getDataCollectionId(),
            false);
      SearchEngineIndex searchEngineIndex = response.getSearchEngineIndex();
      return searchEngineIndex;

   }

   /**
    * Asks the engine for a new shard, throws if the response carries none, and registers the shard
    * with the engine before returning it.
    */
   protected Shard createNewShard(DataToAdd dataToAdd, SearchEngine nextSearchEngine) throws SearchEngineException {

      CreateNewSearchIndexShardResponse createNewResponse = nextSearchEngine.createNewSearchIndexShard(dataToAdd);
      Shard shard = createNewResponse.getShard();

      if (shard == null) {
         log.error("Error creating search index shard.");
         throw new SearchEngineException("Error creating search index shard.");

      }
      nextSearchEngine.updateShardState(dataToAdd.getDataCollectionId(), dataToAdd.getNameSpace(), shard);
      return shard;

   }

   /**
    * Scans shards in list order. The first closed shard ends the search with null, and shards that
    * refuse the event's entry id are skipped. The first remaining shard not in the engine's ring
    * wins. Example: with shards A, B, C, where B refuses the id and A is in the ring, C is
    * returned; if B were closed, null is returned.
    */
   private Shard getNextShardToUse(DataCollectionShardingState shardingState, List<Shard> shards, DataEvent logData,
         int searchEngineIndex) {

      try {
         Iterator<Shard> iterator = shards.iterator();
         while (iterator.hasNext()) {
            Shard shard = iterator.next();
            if (shard.isClosed()) {
               return null;
            }
            if (!shard.canAddToShard(logData.getDataEntryIdNumber())) {
               continue;
            }

            boolean found = checkIfShardAlreadyUsedInIteration(shardingState, shard, searchEngineIndex);
            if (!found) {
               return shard;
            }
         }
      } catch (ConcurrentModificationException e) {
         // If the list changes during the scan, the scan restarts from the first shard on a copy.
         log.error("ConcurrentModificationException" + e.getMessage()
               + "\n This is handled by catching the excption as using a synchronized block to avoid this might be too expensive.");
         log.warn("Getting the next shart to use again.");

         List<Shard> shardsCopy = new ArrayList<Shard>(shards);
         return getNextShardToUse(shardingState, shardsCopy, logData, searchEngineIndex);
      }
      return null;
   }

   /**
    * Checks the engine's ring slot by slot, ignoring null slots.
    */
   private boolean checkIfShardAlreadyUsedInIteration(DataCollectionShardingState shardingState, Shard shard, int searchEngineIndex) {
      String[] recentlyUsedShards = shardingState.getRecentlyUsedShards(searchEngineIndex);
      String recentlyUsedShardId = null;
      for (int i = 0; i < recentlyUsedShards.length; i++) {
         recentlyUsedShardId = recentlyUsedShards[i];
         if (recentlyUsedShardId != null) {
            if (recentlyUsedShardId.equals(shard.getId())) {
               return true;
            }
         }
      }
      return false;
   }

   protected List<Shard> getShardsFromEngineForIndex(DataToAdd dataToAdd, SearchEngine nextSearchEngine) {
      GetSearchEngineIndexResponse response = nextSearchEngine.getSearchIndex(dataToAdd.getNameSpace(), dataToAdd.getDataCollectionId(),
            false);
      SearchEngineIndex searchEngineIndex = response.getSearchEngineIndex();
      if (searchEngineIndex == null) {
         return null;  //This search engine does not have an index for the collection.
      }
      return searchEngineIndex.getShards();
   }

   private SearchEngine getNextSearchEngineToUse(DataCollectionShardingState shardingState, List<SearchEngine> searchEngines) {

      // Moves one past the last used engine and wraps to 0; from the initial -1 the first pick is
      // 0, and with 3 engines after 2 comes 0.
      int nextSearchEngineIndex = shardingState.lastUsedSearchEngine + 1;
      if (nextSearchEngineIndex >= searchEngines.size()) {
         nextSearchEngineIndex = 0;
      }
      return searchEngines.get(nextSearchEngineIndex);
   }

   /**
    * Returns the live map, not a copy.
    */
   public Map<String, DataCollectionShardingState> getDataCollectionIdToStateMap() {
      return dataCollectionIdToStateMap;
   }

   public void setDataCollectionIdToStateMap(Map<String, DataCollectionShardingState> dataCollectionIdToStateMap) {
      this.dataCollectionIdToStateMap = dataCollectionIdToStateMap;
   }

}
