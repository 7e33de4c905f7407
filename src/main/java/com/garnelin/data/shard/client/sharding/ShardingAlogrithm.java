package com.garnelin.data.shard.client.sharding;

import com.garnelin.data.shard.client.AddToSearchEngineInfo;
import com.garnelin.data.shard.client.DataEvent;
import com.garnelin.data.shard.client.DataToAdd;
import com.garnelin.data.shard.client.SearchEngine;
import com.garnelin.data.shard.client.SearchEngineException;

import java.util.List;

/*
 * Chooses the search engine and shard that new data is added to.
 */
public interface ShardingAlogrithm {

   /**
    * Returns the engine, shard and index to write dataToAdd to. It throws SearchEngineException
    * when no shard can be obtained.
    */
   public AddToSearchEngineInfo getSearchEngineAndShardToAddDataTo(DataToAdd dataToAdd, List<SearchEngine> searchEngines, DataEvent logData)
         throws SearchEngineException;

}
