/*
 * Operations a client uses against a search engine host: find or create an index for a data
 * collection, create, fill, update, search and delete shards and shard entries, commit a
 * collection's shards, and run health checks. Results come back as response objects; only the
 * health check declares a checked exception.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.input.DeleteShardEntryQuery;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.shard.client.json.HealthCheckResultShard;
import com.garnelin.data.shard.client.response.AddDataToShardResponse;
import com.garnelin.data.shard.client.response.CreateNewSearchIndexShardResponse;
import com.garnelin.data.shard.client.response.DeleteSearchIndexShardResponse;
import com.garnelin.data.shard.client.response.GetSearchEngineIndexResponse;
import com.garnelin.data.shard.client.response.SearchShardResponse;
import com.garnelin.data.shard.server.handler.json.DeleteShardEntryResponseJson;

import java.util.List;

public interface SearchEngine {

  GetSearchEngineIndexResponse getSearchIndex(String dataCollectionName, String agentId, boolean create);

  DeleteSearchIndexShardResponse deleteSearchIndexShard(String nameSpace, String shardId, String dataCollectionName);

  CreateNewSearchIndexShardResponse createNewSearchIndexShard(DataToAdd search);  
  
  /**
   * Receives the events as a separate list alongside the DataToAdd, plus the target index and
   * shard.
   */
  AddDataToShardResponse addDataToSearchIndexShard(DataToAdd search, List<DataEvent> dataToIndex, SearchEngineIndex index, 
      Shard shard);
  
  
  void updateShardState(String shardId, String dataCollectionName, Shard shard);
  
  SearchShardResponse doSearchShard(SearchQuery query, String shardId, String logicalNamespace);

  DeleteShardEntryResponseJson deleteShardEntrys(String shardId, String dataCollectionName, String nameSpace, DeleteShardEntryQuery query);

  void commitShardsForSearchIndex(String nameSpace, String dataCollectionName);

  /**
   * Signals failure through HealthCheckFailureException rather than a response object.
   */
  List<HealthCheckResultShard> performHealthCheckForSearchIndex(String dataCollectionName, String dataSourceId) throws HealthCheckFailureException;

  String getSearchEngineHostAndPort();
}
