/*
 * Acts as a client for one remote search engine node reached at searchEngineHostAndPort. Each
 * operation (search, shard creation, adding data, commits, health checks and deletions) becomes a
 * POST to an "/engine/?action=..." path, and the JSON reply is mapped back into response objects.
 * A per-instance map keyed "nameSpace/id" caches SearchEngineIndex objects: getSearchIndex fills
 * or refreshes it, updateShardState edits it, and the two delete paths evict from it. Commit and
 * health check first fetch the index, then walk a copy of its shard list, posting once per open
 * shard while holding that shard's monitor. Several methods catch transport or parse failures and
 * report them through an error flag instead of throwing.
 */
package com.garnelin.data.shard.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.input.DeleteShardEntryQuery;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.search.parser.ParsedField;
import com.garnelin.data.shard.client.json.AddDataToSearchIndexRequestJson;
import com.garnelin.data.shard.client.json.AddDataToSearchIndexResponseJson;
import com.garnelin.data.shard.client.json.CommitWriterForShardRequestJson;
import com.garnelin.data.shard.client.json.CommitWriterForShardResponseJson;
import com.garnelin.data.shard.client.json.CreateNewShardRequestJson;
import com.garnelin.data.shard.client.json.CreateNewShardResponseJson;
import com.garnelin.data.shard.client.json.DeleteSearchIndexShardResponseJson;
import com.garnelin.data.shard.client.json.GetSearchEngineIndexRequestJson;
import com.garnelin.data.shard.client.json.GetSearchEngineIndexResponseJson;
import com.garnelin.data.shard.client.json.HealthCheckResultShard;
import com.garnelin.data.shard.client.json.SearchShardRequestJson;
import com.garnelin.data.shard.client.json.SearchShardResponseJson;
import com.garnelin.data.shard.client.json.ServerShardInfo;
import com.garnelin.data.shard.client.json.ShardHealthCheckRequestJson;
import com.garnelin.data.shard.client.json.ShardHealthCheckResponseJson;
import com.garnelin.data.shard.client.json.ShardJson;
import com.garnelin.data.shard.client.response.AddDataToShardResponse;
import com.garnelin.data.shard.client.response.CreateNewSearchIndexShardResponse;
import com.garnelin.data.shard.client.response.DeleteSearchIndexShardResponse;
import com.garnelin.data.shard.client.response.GetSearchEngineIndexResponse;
import com.garnelin.data.shard.client.response.SearchShardResponse;
import com.garnelin.data.shard.server.handler.json.DeleteShardEntryRequestJson;
import com.garnelin.data.shard.server.handler.json.DeleteShardEntryResponseJson;
import com.garnelin.data.shard.server.healthCheck.HealthCheckResult;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.IndexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class SearchEngineImpl  implements SearchEngine {
	Logger log = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Cache of indexes keyed by getIdToSearchIndexMapKey. Entries are added by getSearchIndex and
	 * updateShardState, and removed after a whole-index delete or after a shard-entry delete that
	 * reports the shard as deleted.
	 */
	private Map<String, SearchEngineIndex > idToSearchIndexMap = new ConcurrentHashMap<String, SearchEngineIndex>();
	private String searchEngineHostAndPort;
	/**
	 * Each path is passed with searchEngineHostAndPort to IndexUtil.doPOST; the action parameter
	 * selects the server operation.
	 */
	private String createShardPostURI = "/engine/?action=createShard";
	private String getIndexPostURI = "/engine/?action=getSearchEngineIndex";
	private String addToSearchPostURI = "/engine/?action=addToSearch";  
	private String deletePostURI = "/engine/?action=deleteShard";
	private String deleteShardEntryURI = "/engine/?action=deleteShardEntries";
	private String searchPostURI = "/engine/?action=search";
	private String commitShardPostURI = "/engine/?action=commitShard";  
	private String healthCheckShardPostURI = "/engine/?action=healthCheckShard";  
	/**
	 * Starts at 0 and is incremented after every create-shard request, so successive requests from
	 * this instance pass a different sequence value to IndexUtil.getIndexMainDiskName.
	 */
	private long indexMainDiskSequence;
	private Gson gson;
	private GsonBuilder builder;
	/**
	 * Sent as the engine number in each create-shard request.
	 */
	private int engineNumber;
	private CloseableHttpClient httpClient;

	private Configuration configuration = Configuration.getInstance();
	
	/**
	 * Gson uses default settings. The HTTP client is the static searchEngineClient, shared by
	 * every instance rather than created per engine.
	 */
	public SearchEngineImpl (int engineNumber, String searchEngineHostAndPort) {
		builder = new GsonBuilder();
		gson = builder.create();
		this.engineNumber = engineNumber;
		this.searchEngineHostAndPort = searchEngineHostAndPort;
		httpClient = HttpClientConnectionManager.searchEngineClient;
	}

	/**
	 * Copies the query settings into a SearchShardRequestJson, posts it to the search action, and
	 * copies the chart data and status flags from the reply. Any exception, including a failed
	 * request or an unparsable reply, is caught and returned as an error carrying its message.
	 */
	@Override
	public SearchShardResponse doSearchShard(SearchQuery query,
			String shardId, String searchInstanceId) {
		
		SearchShardResponse searchShardResponse = new SearchShardResponse();
		
		SearchShardRequestJson jsonRequest = new SearchShardRequestJson();
		jsonRequest.setTruncateResultDataCharNum(query.getTruncateResultDataCharNum());
		jsonRequest.setSearchInstanceId(searchInstanceId);
		jsonRequest.setNumberOfBarsOnChart(query.getNumberOfBarsOnChart());
		jsonRequest.setSearchIndexId(query.getIndexId());
		// Constraints are appended to the list the request already holds. The step is skipped when
		// the query has none.
		if (query.getConstraints() != null) {
			jsonRequest.getConstraints().addAll(query.getConstraints());
		}
		jsonRequest.setThrottleSearchResultPopulation(query.getThrottleSearchResultPopulation());
		jsonRequest.setEndDateMillis(query.getEndDateMillis());
		jsonRequest.setNamespace(query.getNamespace());
		jsonRequest.setReverseOrder(query.isReverseOrder());
		jsonRequest.setSearchTerm(query.getParsedObj().getKeyword());
		jsonRequest.setSessionId(query.getSessionId());
		jsonRequest.setShardId(shardId);
		jsonRequest.setStartDateMillis(query.getStartDateMillis());
		// The cache bypass comes from the global configuration, not from the query.
		jsonRequest.setIgnoreCache(configuration.isIgnoreCache());
		jsonRequest.setPopuateLogData(query.isPopuateLogData());
		jsonRequest.setPopuateLogDataContent(query.isPopuateLogDataContent());
		jsonRequest.setSearchRequestIdentifier(query.getSearchRequestIdentifier());
		jsonRequest.setCheckForStaleCacheEntry(query.isCheckForStaleCacheEntry());
		jsonRequest.setLogDataStartNumer(query.getLogDataStartNumer());
		jsonRequest.setNumLogEntries(query.getNumLogEntries());
		jsonRequest.setEnableOneMillisecondResolution(query.isEnableOneMillisecondResolution());
		jsonRequest.setQueryPartOfLogDataRetrieval(query.isQueryPartOfLogDataRetrieval());
		jsonRequest.setDoSynchronousSearch((query.isDoSynchronousSearch()));
		
		// Only the names of the parsed fields are sent, as properties. The keyword travels
		// separately as the search term.
		addToPropertiesList(jsonRequest.getProperties(), query.getParsedObj().getParsedFields());
		
		String json = gson.toJson(jsonRequest);
	
		try {
			String response = IndexUtil.doPOST("json", json, searchPostURI, searchEngineHostAndPort, httpClient);
			SearchShardResponseJson responseJson = gson.fromJson(response, SearchShardResponseJson.class);
			searchShardResponse.setChardDataShard(responseJson.getChartDataShard());
			searchShardResponse.setDeleted(responseJson.isDeleted());
			searchShardResponse.setSearchEngineOverloaded(responseJson.isSearchEngineOverloaded());
			searchShardResponse.setSearchComplete(responseJson.isSearchComplete());
			searchShardResponse.setSearchSubmittedForProcessing(responseJson.isSearchSubmittedForProcessing());
			searchShardResponse.setResultFromCache(responseJson.isResultFromCache());
		} catch (Exception e1) {
			e1.printStackTrace();
			searchShardResponse.setError(true);
			searchShardResponse.setErrorMessage(e1.getMessage());
		}

		
		return searchShardResponse;
	}
	
	/**
	 * Appends each field name in iteration order and keeps duplicates; parsedFields must not be
	 * null.
	 */
	private void addToPropertiesList (List<String> properties,  List<ParsedField> parsedFields) {
		Iterator<ParsedField> iterator = parsedFields.iterator();
		while (iterator.hasNext()) {
			ParsedField parsedField = iterator.next();
			properties.add(parsedField.getName());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.garnelin.data.shard.client.SearchEngine#getSearchIndex(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public GetSearchEngineIndexResponse getSearchIndex(String nameSpace, String id, boolean ignoreCache) {
		// Returns the cached index unless it is absent or ignoreCache is set. In either of those
		// cases it posts a request, merges the returned shard infos into the existing object (or a
		// new one) and stores the result under the "nameSpace/id" key. On failure it returns a
		// null index with the error flag set, and any cached entry is left untouched.
		GetSearchEngineIndexResponse response = new GetSearchEngineIndexResponse();
		String key = getIdToSearchIndexMapKey(id, nameSpace);
		SearchEngineIndex index =  idToSearchIndexMap.get(key);
		if (index == null || ignoreCache) {
			try {
				Map<String,String> paramMap = new HashMap<String,String>();
				List<Shard> clientShards = null;
				// When a cached index is refreshed, the id and version of each shard it holds go
				// with the request. On a first fetch the list stays null and none are sent.
				if (index != null) {
					clientShards = index.getShards();
				}
				GetSearchEngineIndexRequestJson reqJson = getSearchEngineIndexRequestJson(id, nameSpace, clientShards);
				paramMap.put("json", gson.toJson(reqJson));
				String responseJson = IndexUtil.doPOST(paramMap, getIndexPostURI, searchEngineHostAndPort, httpClient);
				GetSearchEngineIndexResponseJson jsonResponse = gson.fromJson(responseJson, GetSearchEngineIndexResponseJson.class);
				// An existing index is updated in place, so callers already holding that object
				// see the new shards.
				index = createOrUpdateSearchEngineIndexFromShardJsonResponse(jsonResponse.getServerShardInfos(), id, nameSpace, index);
				idToSearchIndexMap.put(key, index);
	
			} catch (Exception e) {
				e.printStackTrace();
				// The returned index is null even when a cached copy exists, so callers test
				// getSearchEngineIndex for null.
				index = null;
				response.setError(true);
			}
		 } 
		response.setSearchIndex(index);
		return response;
	}
	/**
	 * Each known Shard becomes a ClientShardInfo of its id and version. A null list leaves the
	 * request's shard list as the request built it.
	 */
	private GetSearchEngineIndexRequestJson getSearchEngineIndexRequestJson(String id, String nameSpace, List<Shard> clientShards) {
		GetSearchEngineIndexRequestJson request = new GetSearchEngineIndexRequestJson();
		request.setDataCollectionId(id);
		request.setNameSpace(nameSpace);
		if (clientShards != null) {
			Iterator iterator = clientShards.iterator();
			while (iterator.hasNext()) {
				Shard clientShard = (Shard) iterator.next();
				ClientShardInfo csi = new ClientShardInfo(clientShard.getId(), clientShard.getVersion());
				request.getClientShardInfos().add(csi);
			}
		}
		return request;
	}
	/* (non-Javadoc)
	 * @see com.garnelin.data.shard.client.SearchEngine#commitShardsForSearchIndex(java.lang.String, java.lang.String)
	 */
	@Override
	public void commitShardsForSearchIndex(String nameSpace,
			String searchIndexId) {
		// Uses the cached index when present, because ignoreCache is false. If no index can be
		// obtained, it logs and returns without committing anything.
		GetSearchEngineIndexResponse searchIndex = getSearchIndex(nameSpace, searchIndexId, false);
		if (searchIndex.getSearchEngineIndex() == null) {
			log.error("Unable to retrieve search index for commit: " + nameSpace + "/" + searchIndexId);
			return;
		}
		List<Shard> shards = searchIndex.getSearchEngineIndex().getShards();
		// Iterates a snapshot, so concurrent addOrUpdateShard or deleteShard calls on the live
		// list do not disturb this loop.
		List<Shard> shardsCopyList = new ArrayList<Shard>(shards);
		Iterator<Shard> iterator = shardsCopyList.iterator();
		while (iterator.hasNext()) {
			Shard shard = iterator.next();
			log.debug("Commiting shard:" + shard);
			// Closed shards are skipped; only open shards get a commit request.
			if (!shard.isClosed()){
				CommitWriterForShardRequestJson requestJson = new CommitWriterForShardRequestJson();
				requestJson.setNamespace(nameSpace);
				requestJson.setSearchIndexId(searchIndexId);
				requestJson.setShardId(shard.getId());
				String jsonStr = gson.toJson(requestJson);
				try {
					String postResponse = null;
					// The POST runs under the shard object's monitor, so commits and health checks
					// issued here for the same Shard instance run one at a time.
					synchronized(shard) {
						postResponse = IndexUtil.doPOST("json", jsonStr, commitShardPostURI, searchEngineHostAndPort, httpClient);
					}
					CommitWriterForShardResponseJson responseJson = gson.fromJson(postResponse, CommitWriterForShardResponseJson.class);
					// A server-reported error is logged and thrown, but the catch below only
					// prints it. The loop therefore continues with the next shard, and the caller
					// is not told of the failure.
					if (responseJson.isError()) {
						log.error("Error commiting shard: " + responseJson.getErrorMessage());
						throw new SearchEngineException(responseJson.getErrorMessage());
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} 
			}
		}		
	}
		/**
		 * Forces a refresh with ignoreCache set to true and throws if the index cannot be fetched.
		 * It then checks each open shard and converts each server result. A failure on any shard
		 * clears the collected results and throws, so the caller gets either results for all open
		 * shards or an exception; with no open shards it returns an empty list.
		 */
		@Override
	public List<HealthCheckResultShard> performHealthCheckForSearchIndex(String nameSpace,
			String searchIndexId) throws HealthCheckFailureException {
		List<HealthCheckResultShard> results = new ArrayList<HealthCheckResultShard>();
		GetSearchEngineIndexResponse searchIndex = getSearchIndex(nameSpace, searchIndexId, true);
		if (searchIndex.getSearchEngineIndex() == null) {
			throw new HealthCheckFailureException("Unable to retrieve search index: " + nameSpace + "/" + searchIndexId);
		}
		List<Shard> shards = searchIndex.getSearchEngineIndex().getShards();
		List<Shard> shardsCopyList = new ArrayList<Shard>(shards);
		Iterator<Shard> iterator = shardsCopyList.iterator();
		while (iterator.hasNext()) {
			Shard shard = iterator.next();
			if (!shard.isClosed()){
				log.info("Performing health check:" + shard);
				ShardHealthCheckRequestJson requestJson = new ShardHealthCheckRequestJson();
				requestJson.setNamespace(nameSpace);
				requestJson.setSearchIndexId(searchIndexId);
				requestJson.setShardId(shard.getId());
				String jsonStr = gson.toJson(requestJson);
				try {
					String postResponse = null;
					synchronized(shard) {
						postResponse = IndexUtil.doPOST("json", jsonStr, healthCheckShardPostURI, searchEngineHostAndPort, httpClient);
					}
					ShardHealthCheckResponseJson responseJson = gson.fromJson(postResponse, ShardHealthCheckResponseJson.class);
					HealthCheckResult result = responseJson.getHealthCheckResult();
					// The result is added before the error check, but it is discarded by the clear
					// in the catch if the server reported an error.
					HealthCheckResultShard resultJson = DataConversionUtil.convertToHealthCheckResultJson(nameSpace, searchIndexId, shard, result);
					results.add(resultJson);
					if (responseJson.isError()) {
						log.error("Error commiting shard: " + responseJson.getErrorMessage());
						throw new SearchEngineException(responseJson.getErrorMessage());
					}
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					results.clear();
					throw new HealthCheckFailureException(e.getMessage());
				} 
			}
		}
		return results;
	}
	/**
	 * Create a SearchEngineIndex object from the serverShardInfos returned from a request to the ShardService
	 * for a list of shards for a given searchEngineId within a given nameSpace
	 * @param id
	 * @param nameSpace
	 * @param existingIndex
	 * @return
	 */
	private SearchEngineIndex createOrUpdateSearchEngineIndexFromShardJsonResponse(List<ServerShardInfo> list, String id, String nameSpace, SearchEngineIndex existingIndex) {
		// Non-deleted infos are converted and added, or replaced by id. Deleted ids are gathered
		// and removed in one batch after the loop. For example, given infos A (live) and B
		// (deleted) and a cached index holding B and C, the index ends with A and C: C is kept
		// because only listed ids change.
		SearchEngineIndex index  = existingIndex;
		if (index == null) {
			index = new SearchEngineIndex();
			index.setId(id);
			index.setNameSpace(nameSpace);
		}
		List<String> deletedShards = new ArrayList<String>();
		
		for (ServerShardInfo serverShardInfo : list) {
			if (serverShardInfo.isDeleted()) {
				deletedShards.add(serverShardInfo.getShardId());
			} else {
				Shard shard = DataConversionUtil.convertShardJsonToShard(serverShardInfo.getShardJson());
				index.addOrUpdateShard(shard);
			}
			
		}
		if (!deletedShards.isEmpty()) {
			index.deleteShard(deletedShards);
		}
		
		return index;
	}
	/* (non-Javadoc)
	 * @see com.garnelin.data.shard.client.SearchEngine#createNewSearchIndexShard(com.garnelin.data.shard.client.DataToAdd)
	 */
	@Override
	public CreateNewSearchIndexShardResponse createNewSearchIndexShard(
			DataToAdd dataToAdd) {
		
		// The error flag starts true and is cleared only after the reply has been parsed and
		// converted into a Shard. The shard limits come from the configuration.
		CreateNewSearchIndexShardResponse response = new CreateNewSearchIndexShardResponse();
		response.setError(true);
		CreateNewShardRequestJson request = new CreateNewShardRequestJson();
	
		request.setSearchIndexId(dataToAdd.getDataCollectionId());
		request.setSearchIndexName(dataToAdd.getDataCollectionName());
		request.setNameSpace(dataToAdd.getNameSpace());
		request.setMaxEntries(configuration.getMaxEntriesPerShard());
		request.setAverageDelta(configuration.getAverageDeltaDefault());
		request.setSearchEngineNum(engineNumber);
		
		// The disk name combines the requested main disk with the current sequence, so the first
		// call uses 0 and the second 1. The sequence advances even if the POST then fails.
		request.setIndexMainDisk(IndexUtil.getIndexMainDiskName(dataToAdd.getIndexMainDisk(), indexMainDiskSequence));
		indexMainDiskSequence++;
		
		String jsonStr = gson.toJson(request);
		try {
			String postResponse = IndexUtil.doPOST("json", jsonStr, createShardPostURI, searchEngineHostAndPort, httpClient);
			CreateNewShardResponseJson jsonResponse = gson.fromJson(postResponse, CreateNewShardResponseJson.class);
			ShardJson shardJson = jsonResponse.getShardJson();
			Shard shard = DataConversionUtil.convertShardJsonToShard(shardJson);
			response.setShard(shard);
			response.setError(false);
		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
		} 
		return response;
	}
	/* (non-Javadoc)
	 * @see com.garnelin.data.shard.client.SearchEngine#updateShardState(java.lang.String, java.lang.String, com.garnelin.data.shard.client.Shard)
	 */
	@Override
	public void updateShardState(String dataCollectionId,
			String nameSpace,Shard shard) {
		// Updates only the local cache, without contacting the server. If no entry exists, it
		// stores a new index whose id and namespace are left unset.
		String id = dataCollectionId;
		String key = getIdToSearchIndexMapKey(id, nameSpace);
		SearchEngineIndex searchEngineIndex = idToSearchIndexMap.get(key);
		if (searchEngineIndex == null) {
			searchEngineIndex = new SearchEngineIndex();
			idToSearchIndexMap.put(key, searchEngineIndex);
		}
		searchEngineIndex.addOrUpdateShard(shard);
		
	} 
	/**
	 * Joins namespace and id with a slash; for example, "ns1" and "idx" give "ns1/idx".
	 */
	public String getIdToSearchIndexMapKey(String id, String nameSpace) {
		String key = nameSpace + "/" + id;
		return key;
	}
	/* (non-Javadoc)
	 * @see com.garnelin.data.shard.client.SearchEngine#addDataToSearchIndexShard(com.garnelin.data.shard.client.DataToAdd, java.util.List, com.garnelin.data.shard.client.SearchEngineIndex, com.garnelin.data.shard.client.Shard)
	 */
	@Override
	public AddDataToShardResponse addDataToSearchIndexShard(DataToAdd dataToAdd,
			List<DataEvent> logDataList , SearchEngineIndex searchIndex, Shard shard) {
		// Posts the events to the given shard and returns the shard state from the reply, or null
		// when the reply carries none. The server's deleted and error fields are copied as given.
		// An exception sets only the error flag. The cache is not updated here.
		AddDataToShardResponse response = new AddDataToShardResponse();
		AddDataToSearchIndexRequestJson addToSearchJson = new AddDataToSearchIndexRequestJson();
		addToSearchJson.setLogDataList(logDataList);
		addToSearchJson.setDataSourceId(dataToAdd.getDataSourceId());
		addToSearchJson.setSearchIndexId(searchIndex.getId());
		addToSearchJson.setShardId(shard.getId());
		addToSearchJson.setNamespace(dataToAdd.getNameSpace());
		String json = gson.toJson(addToSearchJson);

		try {
			String jsonResponse = IndexUtil.doPOST("json", json, addToSearchPostURI, searchEngineHostAndPort, httpClient);
			AddDataToSearchIndexResponseJson addDataToSearchIndexResponseJson = gson.fromJson(jsonResponse, AddDataToSearchIndexResponseJson.class);
			ShardJson shardJson = addDataToSearchIndexResponseJson.getShardJson();
			Shard returnedShard = shardJson != null ? DataConversionUtil.convertShardJsonToShard(shardJson) : null;
			response.setShard(returnedShard);
			response.setDeleted(addDataToSearchIndexResponseJson.isDeleted());
			response.setError(addDataToSearchIndexResponseJson.isError());
			response.setErrorMessage(addDataToSearchIndexResponseJson.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
		}
		return response;
	}
	/* (non-Javadoc)
	 * @see com.garnelin.data.shard.client.SearchEngine#deleteSearchIndexShard(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public DeleteSearchIndexShardResponse deleteSearchIndexShard(
			String nameSpace, String shardId, String searchIndexId) {
		// Sends form parameters rather than a JSON body, and omits shardId when it is null. Once a
		// reply is parsed, the cache entry for the whole index is removed, whether one shard or
		// all were targeted and whatever the server's error flag says.
		DeleteSearchIndexShardResponse response = new DeleteSearchIndexShardResponse();
		
		
		try {
			Map<String,String> paramMap = new HashMap<String,String>();
			if (shardId != null) {
				paramMap.put("shardId", shardId);
			}
			paramMap.put("searchIndexId", searchIndexId);
			paramMap.put("nameSpace", nameSpace);
			String responseJson = IndexUtil.doPOST(paramMap, deletePostURI, searchEngineHostAndPort, httpClient);
			DeleteSearchIndexShardResponseJson jsonResponse = gson.fromJson(responseJson, DeleteSearchIndexShardResponseJson.class);
			String key = getIdToSearchIndexMapKey(searchIndexId, nameSpace);
			idToSearchIndexMap.remove(key);
			response.setError(jsonResponse.isError());
			response.setErrorMessage(jsonResponse.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace();
			response.setError(true);
		}
			
		return response;
	}

	@Override
	public DeleteShardEntryResponseJson deleteShardEntrys(String nameSpace,
			String shardId, String searchIndexId, DeleteShardEntryQuery query) {
		
		// Returns null if the POST throws. Parsing happens outside the try, so a parse exception
		// reaches the caller. The index is evicted from the cache only when the server reports
		// that the shard itself was deleted.
		DeleteShardEntryRequestJson req = new DeleteShardEntryRequestJson();
		req.setNameSpace(nameSpace);
		req.setShardId(shardId);
		req.setSearchIndexId(searchIndexId);
		req.setDeleteQuery(query);
		
		String json = gson.toJson(req);
		String postResponse = null;
		try {
			postResponse = IndexUtil.doPOST("json", json, deleteShardEntryURI, this.searchEngineHostAndPort, httpClient);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		DeleteShardEntryResponseJson jsonResponse = gson.fromJson(postResponse, DeleteShardEntryResponseJson.class);
		if (jsonResponse.isShardDeleted()) {
			String key = getIdToSearchIndexMapKey(searchIndexId, nameSpace);
			idToSearchIndexMap.remove(key);
		}
		return jsonResponse;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals (Object obj){
		// Engines are equal when their host-and-port strings match, which keeps equals consistent
		// with hashCode.
		return this.searchEngineHostAndPort.equals(((SearchEngineImpl) obj).searchEngineHostAndPort);
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode () {
		return this.searchEngineHostAndPort.hashCode();
	}
	@Override
	public String getSearchEngineHostAndPort() {
		return searchEngineHostAndPort;
	}
	/**
	 * Changes the value that equals and hashCode depend on.
	 */
	public void setSearchEngineHostAndPort(String searchEngineHostAndPort) {
		this.searchEngineHostAndPort = searchEngineHostAndPort;
	}
}
