/*
 * Coordinates every index operation across the search engines that an organization's
 * SearchEngineProvider returns. It reports and deletes indexes and shards, adds data events to
 * shards picked by the sharding algorithm, and runs searches whose per-shard results are merged
 * into one MergedChartData. doSearch is the core: it picks the shards overlapping the query range
 * on each engine, queries them in rounds, and keeps per-shard state in a shared cache keyed by
 * search instance id. doParallelSearchOfShards polls doSearch until every shard is complete, and
 * retrieveLogData repeatedly narrows a chart's date range until one page of log entries can be
 * fetched. One instance is shared through getInstance.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.input.SearchConstraint;
import com.garnelin.data.input.SearchConstraintType;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.NumberBucketHolder;
import com.garnelin.data.output.ResultDataUnit;
import com.garnelin.data.output.chart.ChartDataNode;
import com.garnelin.data.output.chart.ChartDataShard;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.search.parser.ParsedField;
import com.garnelin.data.shard.client.response.AddDataToShardResponse;
import com.garnelin.data.shard.client.response.GetSearchEngineIndexResponse;
import com.garnelin.data.shard.client.response.SearchShardResponse;
import com.garnelin.data.shard.client.sharding.ParallelShardingAlgorithm;
import com.garnelin.data.shard.client.sharding.ShardingAlogrithm;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.StringIdCacheKey;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.perf.PerformanceMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds no per-call state in its own fields; the state shared between calls lives in
 * searchShardInstanceCache.
 */
public class SearchEngineClientManager {
	/**
	 * Appended to a search instance id to form the StringIdCacheKey of that instance's
	 * SearchInstanceState, which shares the cache with the per-shard SearchInstanceCacheKey
	 * entries.
	 */
	private static final String SEARCH_INSTANCE_STATE = "_SearchInstanceState";
	static Logger log = Logger.getLogger(SearchEngineClientManager.class);
	/**
	 * Set on the first getInstance call and returned by every later call.
	 */
	private static SearchEngineClientManager searchEngineManager = null;
	private Configuration configuration = Configuration.getInstance();
	/**
	 * Orders the shards picked by getShardsToSearch before they are searched.
	 */
	public ShardSearchOrderComparator shardSearchOrderComparator = new ShardSearchOrderComparator();
	/**
	 * Decides which engine and shard receive each batch in addDataToSearch.
	 */
	private ShardingAlogrithm shardingAlogrithm = ParallelShardingAlgorithm.getInstance();
	private static SearchEngineLoader loader = SearchEngineLoader.getInstance();

	/**
	 * Read once in the constructor and used as the per-shard entry limit in
	 * mergeDataFromAllShardsForInterval.
	 */
	private long maxLogEntriesToFetchForMillisecondIntervalSearch;

	/**
	 * Stores both the SearchInstanceState and one SearchInstanceShardState per instance, shard and
	 * engine, so repeated doSearch calls with the same instance id reuse shard responses that are
	 * already complete.
	 */
	private Cache searchShardInstanceCache = SearchInstanceResultPerShardCache.getInstance();

	/**
	 * Builds the empty bucket skeleton that getMergedChartDataForQuery places in each new
	 * MergedChartData.
	 */
	private NumberBucketHolder defaultNumberBucketHolder = new NumberBucketHolder(1,1000);

	/**
	 * For one millisecond interval searches each shard returns up to
	 * maxLogEntriesToFetchForMillisecondIntervalSearch entries of detailed
	 * data-log view for the same millisecond. That data is then merged and
	 * returned.
	 */
	SearchEngineClientManager() {
		maxLogEntriesToFetchForMillisecondIntervalSearch = configuration
				.getMaxLogEntriesToFetchForMillisecondIntervalSearch();
		log.info("maxLogEntriesToFetchForMillisecondIntervalSearch:" + maxLogEntriesToFetchForMillisecondIntervalSearch
				+ " , if there is more data than " + maxLogEntriesToFetchForMillisecondIntervalSearch
				+ " per millisecond, this can give wrong results for logData page.");
	}

	/**
	 * Resolves the organization's engines through the loader, then delegates to the
	 * namespace/id/provider overload.
	 */
	public SearchIndexInfo getSearchIndexInfo(SearchIndexJson searchIndexJson, OrganizationJson organization) {
		SearchEngineProvider searchEngineProvider = loader.getSearchEngineProvider(organization.getId(),
				organization.getSearchEnginesForOrganization());
		return getSearchIndexInfo(searchIndexJson.getIndexNameSpace(), searchIndexJson.getId(), searchEngineProvider);
	}
	
	/**
	 * Same as above, but the namespace and index id are passed directly rather than taken from a
	 * SearchIndexJson.
	 */
	public SearchIndexInfo getSearchIndexInfo(String searchIndexNameSpace, String searchIndexId,
			OrganizationJson organization) {
		SearchEngineProvider searchEngineProvider = loader.getSearchEngineProvider(organization.getId(),
				organization.getSearchEnginesForOrganization());
		return getSearchIndexInfo(searchIndexNameSpace, searchIndexId, searchEngineProvider);
	}

	/**
	 * Sends a delete to every engine with a null shard id and the index id; the fetched index
	 * response is only read, never used to choose what to delete.
	 */
	public void deleteSearchIndex(SearchIndexJson searchIndexJson, OrganizationJson organization) {
		SearchEngineProvider searchEngineProvider = loader.getSearchEngineProvider(organization.getId(),
				organization.getSearchEnginesForOrganization());
		List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();
		for (SearchEngine searchEngine : searchEngines) {
			GetSearchEngineIndexResponse searchIndex = searchEngine.getSearchIndex(searchIndexJson.getIndexNameSpace(),
					searchIndexJson.getId(), true);
			searchIndex.getSearchEngineIndex();
			searchEngine.deleteSearchIndexShard(searchIndexJson.getIndexNameSpace(),
					null, searchIndexJson.getId());
		}
	}
	
	/**
	 * Engines are checked in provider order; the shard is deleted only on the first engine whose
	 * index lists a shard with this id, and the method then returns. If no engine lists it,
	 * nothing is deleted.
	 */
	public void deleteSearchIndexShard(SearchIndexJson searchIndexJson, OrganizationJson organization,
			String shardId) {
		SearchEngineProvider searchEngineProvider = loader.getSearchEngineProvider(organization.getId(),
				organization.getSearchEnginesForOrganization());
		List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();
		for (SearchEngine searchEngine : searchEngines) {
			GetSearchEngineIndexResponse searchIndex = searchEngine.getSearchIndex(searchIndexJson.getIndexNameSpace(),
					searchIndexJson.getId(), true);
			SearchEngineIndex searchEngineIndex = searchIndex.getSearchEngineIndex();
			List<Shard> shards = searchEngineIndex.getShards();
			for (Shard shard : shards) {
				if(shard.getId().equals(shardId)) {
					searchEngine.deleteSearchIndexShard(searchIndexJson.getIndexNameSpace(), shardId, searchIndexJson.getId());
					return;
				}
			}
		}
		
	}

	/**
	 * Combines the shards of every engine into one SearchIndexInfo. earliestDate starts at -1 to
	 * mean "not set yet", latestDate at 0. For example, shards [100..200] and [150..400] give
	 * earliest 100, latest 400, and numEntries equal to the sum of both shards' entries.
	 */
	public SearchIndexInfo getSearchIndexInfo(String nameSpace, String indexId,
			SearchEngineProvider searchEngineProvider) {
		SearchIndexInfo info = new SearchIndexInfo();
		List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();
		long earliestDate = -1;
		long latestDate = 0;
		long totalEntries = 0;
		GetSearchEngineIndexResponse searchIndexResponse = null;
		for (SearchEngine searchEngine : searchEngines) {
			searchIndexResponse = searchEngine.getSearchIndex(nameSpace, indexId, true);
			if(searchIndexResponse != null && searchIndexResponse.getSearchEngineIndex() != null) 
			{
				List<Shard> shards = searchIndexResponse.getSearchEngineIndex().getShards();
				// Collections.sort reorders the list in place, so sorting a copy leaves the list
				// held by the returned SearchEngineIndex in its original order.
				List<Shard> shardsCopy = new ArrayList<Shard>(shards);
				shards = shardsCopy;
				Collections.sort(shards);
				for (Shard shard : shards) {
					ShardInfo shardInfo = getShardInfo(shard);
					info.getShardInfos().add(shardInfo);
					long startNum = shard.getStartNum();
					long endNum = shard.getEndNum();
					// A negative earliestDate means no shard has been seen yet, so the first shard
					// always sets it.
					if (earliestDate < 0 || startNum < earliestDate) {
						earliestDate = startNum;
					}
					if (endNum > latestDate) {
						latestDate = endNum;
					}
					totalEntries += shard.getEntries();
				}
			}
		}
		// With no shards at all the result keeps earliest -1 and last 0.
		info.setEarliestNumber(earliestDate);
		info.setLastNumber(latestDate);
		info.setId(indexId);
		// Name, namespace and entry count come only from the last engine's response; if that
		// engine returned no index they stay unset, even when earlier engines added shard infos.
		if (searchIndexResponse != null && searchIndexResponse.getSearchEngineIndex() != null) {
			SearchEngineIndex sei = searchIndexResponse.getSearchEngineIndex();
			info.setName(sei.getName());
			info.setIndexNameSpace(sei.getNameSpace());
			info.setNumEntries(totalEntries);
		}
		return info;
	}

	/**
	 * Copies shard fields into a ShardInfo, formatting creation time and last-added time through
	 * IndexUtil.getFormattedShardDate.
	 */
	private ShardInfo getShardInfo(Shard shard) {
		ShardInfo shardInfo = new ShardInfo();
		shardInfo.setId(shard.getId());
		shardInfo.setAverageDelta(shard.getAverageDelta());
		shardInfo.setClosed(shard.isClosed());
		shardInfo.setCreationTime(IndexUtil.getFormattedShardDate(shard.getCreationTime()));
		shardInfo.setEndNum(shard.getEndNum());
		shardInfo.setEntries(shard.getEntries());
		shardInfo.setLastNumberAdded(IndexUtil.getFormattedShardDate(shard.getLastDateInMillisAdded()));
		shardInfo.setMaxEntries(shard.getMaxEntries());
		shardInfo.setStartNum(shard.getStartNum());
		return shardInfo;
	}

	/**
	 * When parallel search is disabled, a single doSearch runs with a null instance id, so no
	 * cached shard state is used. Otherwise the query is switched to asynchronous, searched once,
	 * and then searched again under the same instance id until every shard reports complete. Each
	 * repeat reuses cached complete shard responses and only asks the engines about shards still
	 * in progress.
	 */
	public MergedChartData doParallelSearchOfShards(SearchQuery query, SearchEngineProvider searchEngineProvider,
			long expectedResults, String searchInstanceId, List<SearchQueryTrail> trail) {
		if (!configuration.isEnableParallelSearchForLogData()) {
			return doSearch(query, searchEngineProvider, null,trail);
		}
		long searchStartTime = System.currentTimeMillis();
		boolean saveSynchronousState = query.isDoSynchronousSearch();
		String searchId = searchInstanceId;
		MergedChartData mergedResults = null;
		// Makes each shard call return without waiting for the engine, so progress is observed by
		// polling; the caller's setting is restored at the end.
		query.setDoSynchronousSearch(false);
		log.info("Doing parallel search for query:" + query);
		log.info("Expected results:" + expectedResults);
		mergedResults = doSearch(query, searchEngineProvider, searchId, trail);
		long waitTimeBetweenSearchChecks = 1000;
		// Set default
		if (expectedResults > 0) {
			if (expectedResults > 100000) {
				waitTimeBetweenSearchChecks = 2500;
			} else if (expectedResults > 10000) {
				waitTimeBetweenSearchChecks = 1500;
			} else if (expectedResults > 2000) {
				waitTimeBetweenSearchChecks = 1000;
			} else {
				waitTimeBetweenSearchChecks = 200;
			}
		}
		int numberOfIterationsForParallelSearch = 1;
		log.info("numberOfIterationsForParallelSearch:" + numberOfIterationsForParallelSearch
				+ " waitTimeBetweenSearchChecks:" + waitTimeBetweenSearchChecks);
		// The state lookup here only feeds the log. The loop ends on complete data or the 30
		// second limit.
		while (mergedResults.isAllDataPopulated() == false) {
			SearchInstanceState searchInstanceState = getSearchInstanceState(searchId);
			if (searchInstanceState != null) {
				log.info("doParallelSearchOfShards:" + searchInstanceState);
			}
			// If search takes more than 30 seconds, bail
			if (System.currentTimeMillis() - searchStartTime > 30000) {
				log.info("Search taking more than 30 seconds, bailing out.");
				break;
			}
			try {
				Thread.sleep(waitTimeBetweenSearchChecks);
			} catch (Exception e) {
				log.error(e);
			}
			mergedResults = doSearch(query, searchEngineProvider, searchId, trail);
			numberOfIterationsForParallelSearch++;
			log.info("numberOfIterationsForParallelSearch:" + numberOfIterationsForParallelSearch
					+ " waitTimeBetweenSearchChecks:" + waitTimeBetweenSearchChecks);
		}
		query.setDoSynchronousSearch(saveSynchronousState);
		return mergedResults;
	}

	/**
	 * Starts from the bucket skeleton of getMergedChartDataForQuery and fills it from each shard.
	 * Without engines, the empty skeleton is returned. With a non-null searchInstanceId, the
	 * instance state and per-shard states are created on first use and reused on later calls.
	 * searchInstanceSearchNumber counts these calls, and maintainSearchInstanceState uses that
	 * count.
	 */
	public MergedChartData doSearch(SearchQuery query, SearchEngineProvider searchEngineProvider,
			String searchInstanceId, List<SearchQueryTrail> trail) {
		MergedChartData mergedChartData = getMergedChartDataForQuery(query);
		SearchInstanceState searchInstanceState = null;
		List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();
		if (searchEngines.isEmpty()) {
			log.error("No search engines configured:");
			return mergedChartData;
		}
		int searchNumber = 0;
		int totalShards = 0;
		List<SearchRequestEngineInfo> searchEngineShardList = new ArrayList<SearchRequestEngineInfo>();
		if (searchInstanceId != null) {
			searchInstanceState = (SearchInstanceState) searchShardInstanceCache
					.get(new StringIdCacheKey(searchInstanceId + SEARCH_INSTANCE_STATE));
			if (searchInstanceState == null) {
				searchInstanceState = new SearchInstanceState();
				log.info("SearchInstanceState created for :" + searchInstanceId);
				searchShardInstanceCache.put(new StringIdCacheKey(searchInstanceId + SEARCH_INSTANCE_STATE),
						searchInstanceState);
			}
			searchInstanceState.searchInstanceSearchNumber++;
		}
		for (SearchEngine searchEngine : searchEngines) {
			GetSearchEngineIndexResponse seiResponse = null;
			// The third getSearchIndex argument is true only for queries outside log data
			// retrieval that ask for a stale cache check.
			if (query.isQueryPartOfLogDataRetrieval()==false && query.isCheckForStaleCacheEntry()) {
				seiResponse = searchEngine.getSearchIndex(query.getNamespace(), query.getIndexId(), true);
			} else {
				seiResponse = searchEngine.getSearchIndex(query.getNamespace(), query.getIndexId(), false);
			}
			// Engines whose response reports an error are left out without a log entry; a missing
			// index is logged.
			if (seiResponse.isError() == false) {
				SearchEngineIndex searchEngineIndex = seiResponse.getSearchEngineIndex();
				if (searchEngineIndex != null) {
					List<Shard> shards = searchEngineIndex.getShards();
					List<Shard> shardsToSearch = getShardsToSearch(shards, query);
					totalShards += shardsToSearch.size();
					log.info("shardToSearch:" + shardsToSearch.size() + " \n" + shardsToSearch + "\n All shards\n"
							+ shards + "\n SearchQuery:\n" + query);
					SearchRequestEngineInfo searchRequestEngineInfo = new SearchRequestEngineInfo(searchEngine,
							searchEngineIndex, shardsToSearch);
					searchEngineShardList.add(searchRequestEngineInfo);
				} else {
					log.error("No such index");
				}
			}
		}
		log.info("Total shards to search:" + totalShards);
		if (trail != null ) {
			addToTrail(trail, query, null, SearchQueryTrailType.DESCRIPTION, "Total shards to search:"+totalShards, -1, searchInstanceId, null);
		}

		int shardLoopIndex = 0;
		int searchInstanceCacheHitCount = 0;
		// Rotate between engines, so each engine gets the same number of shard queries.
		for (int n = 0; n < totalShards; n++) {
			for (SearchRequestEngineInfo searchRequestEngineInfo : searchEngineShardList) {
				// Avoid query engines that are overloaded
				if (searchRequestEngineInfo.overloaded) {
					continue;
				}
				List<Shard> shards = searchRequestEngineInfo.shards;
				Shard shard = null;
				if (shardLoopIndex < shards.size()) {
					shard = shards.get(shardLoopIndex);
				} else {
					continue;
				}
				searchNumber++;
				// Without an instance id this fresh state is never stored, so every shard is sent
				// to its engine.
				SearchInstanceShardState searchInstanceShardState = new SearchInstanceShardState();
				if (searchInstanceId != null) {
					SearchInstanceCacheKey key = new SearchInstanceCacheKey(searchInstanceId, shard.getId(),
							searchRequestEngineInfo.searchEngine.getSearchEngineHostAndPort());
					searchInstanceShardState = (SearchInstanceShardState) searchShardInstanceCache.get(key);
					if (searchInstanceShardState == null) {
						searchInstanceShardState = new SearchInstanceShardState();
						// First sighting of this shard for the instance; this start time later
						// feeds averageShardSearchTime.
						searchInstanceShardState.searchStartTime = System.currentTimeMillis();
						searchShardInstanceCache.put(key, searchInstanceShardState);
					}
				}
				SearchShardResponse searchShardResponse = searchInstanceShardState.searchShardResponse;
				// A stored complete response is reused without contacting the engine and counted
				// as an instance cache hit.
				if (searchShardResponse != null && searchShardResponse.isSearchComplete()) {
					searchInstanceCacheHitCount++;
					log.info("SearchNumber:" + searchNumber + " Got search results from cache for searchInstanceId:"
							+ searchInstanceId + " shard:" + shard.getId() + " index:"
							+ searchRequestEngineInfo.searchIndex.getName());
				} else {
					log.info("SearchNumber:" + searchNumber + " Search shard: " + shard);
					// Any stored response that is still incomplete is replaced by a new request to
					// the engine.
					searchInstanceShardState.searchShardResponse = getSearchResultsForShard(shard, query,
							searchRequestEngineInfo.searchEngine, searchInstanceId);
					searchShardResponse = searchInstanceShardState.searchShardResponse;
					maintainSearchInstanceState(searchInstanceState, searchInstanceShardState, searchNumber);
					if (trail != null) {
						long resultCount = -1;
						if(searchShardResponse.getChardDataShard() != null) {
							resultCount = searchShardResponse.getChardDataShard().getResultCount();
						}
						addToTrail(trail, query, shard, SearchQueryTrailType.NORMALQUERY, "doSearch", resultCount, searchInstanceId,
								searchInstanceState != null ? searchInstanceState.getSummary() : null);
					}
					// The overloaded response still goes through the completeness check below;
					// only later shards of this engine are skipped.
					if (searchShardResponse.isSearchEngineOverloaded()) {
						mergedChartData.setAllDataPopulated(false);
						log.info("SearchNumber:" + searchNumber
								+ " SearchEngine has returned flag searchEngineOverloaded as true for:" + shard);
						searchRequestEngineInfo.overloaded = true;
					}
				}
				// An incomplete shard adds nothing to the merge and marks the whole result
				// incomplete, which keeps doParallelSearchOfShards polling.
				if (searchShardResponse.isSearchComplete() == false) {
					mergedChartData.setAllDataPopulated(false);
					continue;
				}
				if (searchShardResponse.isDeleted() == false) {
					ChartDataShard chartDataFromShard = searchShardResponse.getChardDataShard();
					mergeData(mergedChartData, chartDataFromShard, query);
					// This map is what calculateNumberOfLogEntriesInCompletedNodeIntervals and the
					// millisecond interval search read per shard.
					mergedChartData.getShardIdToChartDataShardMap().put(shard.getId(), chartDataFromShard);
					if (query.isPopuateLogData()) {
						setSearchMetaInfoOnResultData(shard, searchRequestEngineInfo.searchEngine,
								chartDataFromShard.getResultDataUnitList(), query.getNamespace(), query.getIndexId());
						mergeResultDataUnits(mergedChartData, chartDataFromShard);
					}
				} else {
					log.info("Removing deleted shard:" + searchRequestEngineInfo.searchIndex.getShards());
					// Removes the shard from the index object's own shard list; shardsToSearch is
					// a separate list, so the current loop is not affected.
					searchRequestEngineInfo.searchIndex.getShards().remove(shard);
					log.info("Removed deleted shard:" + searchRequestEngineInfo.searchIndex.getShards());
				}
			}
			shardLoopIndex++;
		}
		// averageShardSearchTime holds a running sum until here, where it is divided by the shard
		// count once all data is populated; for example 3000 ms over 3 shards gives 1000 ms.
		if (searchInstanceState != null) {
			searchInstanceState.searchInstClientCacheHit = searchInstanceCacheHitCount;
			searchInstanceState.numberOfShardsToSearch = totalShards;
			if (mergedChartData.isAllDataPopulated()) {
				searchInstanceState.totalSearchTime = System.currentTimeMillis() - searchInstanceState.searchStartTime;
				if (totalShards > 0) {
					searchInstanceState.averageShardSearchTime /= (long) totalShards;
				}
				log.info("Total time for search searchId:" + searchInstanceId + " Time:"
						+ searchInstanceState.totalSearchTime);
			}
		}
		log.info("Search result count:" + mergedChartData.getResultCount());
		// Per-shard units are appended unsorted, so the merged list is sorted here, then reversed
		// for reverse-order queries.
		Collections.sort(mergedChartData.getResultDataUnitList());
		if (query.isReverseOrder()) {
			Collections.reverse(mergedChartData.getResultDataUnitList());
		}
		// While results are partial, the searchable count covers only the leading chart nodes
		// whose shards are complete; once everything is populated it equals the full result count.
		if (query.isCalculateSearchableLogEntryCount()) {
			long numberofCompletedSearches = -1;
			if (mergedChartData.isAllDataPopulated() == false) {
				numberofCompletedSearches = calculateNumberOfLogEntriesInCompletedNodeIntervals(mergedChartData,
						searchEngineShardList, query.isReverseOrder());
				mergedChartData.setSearchableLogEntryCount(numberofCompletedSearches);
			}
		}
		if (mergedChartData.isAllDataPopulated()) {
			//If all data is populated for a date range, then the searchable log entry count is all data needed
			//to be retrieved.
			mergedChartData.setSearchableLogEntryCount(mergedChartData.getResultCount());
		}
		return mergedChartData;
	}

	/**
	 * Walks the chart nodes in query order and adds each node's frequency while every shard that
	 * intersects the node has fully populated data, stopping at the first node that fails.
	 * Example: frequencies 10, 20, 30 with an incomplete shard under the second node give 10. If
	 * no shard data is stored, the result is 0.
	 */
	public long calculateNumberOfLogEntriesInCompletedNodeIntervals(MergedChartData mergedChartData,
			List<SearchRequestEngineInfo> searchEngineShardList, boolean isReverseOrder) {
		PerformanceMonitor
				.startTime(getClass().getSimpleName() + "." + "calculateNumberOfLogEntriesInCompletedNodeIntervals");
		try {
			long totalCompletedLogCount = 0;
			List<Shard> allShards = new ArrayList<Shard>();
			for (SearchRequestEngineInfo searchRequestEngineInfo : searchEngineShardList) {
				allShards.addAll(searchRequestEngineInfo.shards);
			}
			// Copying keeps the reverse below from reordering the MergedChartData's own node list.
			List<ChartDataNode> chartDataNodeList = new ArrayList<ChartDataNode>(
					mergedChartData.getChartDataNodeList());// These are sorted
			if (isReverseOrder) {
				Collections.reverse(chartDataNodeList);
			}
			if (mergedChartData.getShardIdToChartDataShardMap().isEmpty() == false) {
				for (ChartDataNode chartDataNode : chartDataNodeList) {
					boolean searchComplete = isSearchCompleteForNode(chartDataNode, allShards,
							mergedChartData.getShardIdToChartDataShardMap());
					if (searchComplete) {
						totalCompletedLogCount += chartDataNode.getFrequency();
					} else {
						break;
					}
				}
			}
			log.info("TotalCompletedLogCount:" + totalCompletedLogCount);
			return totalCompletedLogCount;
		} finally {
			PerformanceMonitor
					.endTime(getClass().getSimpleName() + "." + "calculateNumberOfLogEntriesInCompletedNodeIntervals");
		}
	}

	/**
	 * A node counts as complete when every intersecting shard has stored chart data with all data
	 * populated. A missing entry counts as incomplete, and a node with no intersecting shards
	 * counts as complete.
	 */
	private boolean isSearchCompleteForNode(ChartDataNode chartDataNode, List<Shard> allShards,
			Map<String, ChartDataShard> shardIdToChartDataShardMap) {
		boolean searchCompeteForNode = true;
		for (Shard shard : allShards) {
			if (isNodeIntersectShard(chartDataNode, shard) == false) {
				continue;
			}
			ChartDataShard chartDataShard = shardIdToChartDataShardMap.get(shard.getId());
			if (chartDataShard == null || chartDataShard.isAllDataPopulated() == false) {
				searchCompeteForNode = false;
				break;
			}
		}
		return searchCompeteForNode;
	}

	/**
	 * The node end is exclusive (endNumber - 1) and the shard end inclusive. A node [100,200) does
	 * not intersect shard [200,300], because 199 < 200, but does intersect shard [50,100], because
	 * 199 >= 50 and 100 <= 100.
	 */
	public boolean isNodeIntersectShard(ChartDataNode chartDataNode, Shard shard) {
		if (chartDataNode.getEndNumber() - 1 >= shard.getStartNum()
				&& chartDataNode.getStartNumber() <= shard.getEndNum()) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same exclusive node end; a node [100,200) is within shard [100,199].
	 */
	public boolean isNodeWithinShard(ChartDataNode chartDataNode, Shard shard) {
		if (chartDataNode.getStartNumber() >= shard.getStartNum()
				&& chartDataNode.getEndNumber() - 1 <= shard.getEndNum()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the same key doSearch uses and returns null when no state has been stored for this
	 * id.
	 */
	public SearchInstanceState getSearchInstanceState(String searchInstanceId) {
		return (SearchInstanceState) searchShardInstanceCache
				.get(new StringIdCacheKey(searchInstanceId + SEARCH_INSTANCE_STATE));
	}

	/**
	 * Updates the instance counters after each engine request; nothing happens without an instance
	 * state. activeSearches rises on submission and falls on completion, never below zero, with
	 * the peak kept. averageShardSearchTime only accumulates here, and doSearch divides it.
	 */
	private void maintainSearchInstanceState(SearchInstanceState searchInstanceState,
			SearchInstanceShardState searchInstanceShardState, int searchNumber) {
		if (searchInstanceState != null) {
			SearchShardResponse ssr = searchInstanceShardState.searchShardResponse;
			searchInstanceState.totalRequestsToEngine++;
			searchInstanceState.totalSearchTime = System.currentTimeMillis() - searchInstanceState.searchStartTime;
			if (ssr.isSearchSubmittedForProcessing()) {
				searchInstanceState.activeSearches++;
				if (searchInstanceState.peakActiveSearches < searchInstanceState.activeSearches) {
					searchInstanceState.peakActiveSearches = searchInstanceState.activeSearches;
				}
			}
			if (ssr.isSearchComplete()) {
				searchInstanceState.averageShardSearchTime += (System.currentTimeMillis()
						- searchInstanceShardState.searchStartTime);
				if (ssr.isResultFromCache() && searchInstanceState.searchInstanceSearchNumber == 1) {
					// Cache hit should not be caused by same search instance in the current refresh
					// interval for the chart
					searchInstanceState.numberOfCacheHits++;
				}
				searchInstanceState.totalShardSearchTimeOnEngine += ssr.getChardDataShard()
						.getTotalSearchTimeInMillis();
				// Zero means no sample yet. After that each new wait is averaged with the previous
				// value: 100 then 300 gives 200, then 400 gives 300, so recent samples weigh most.
				if (searchInstanceState.averageWaitTimeOnEngine == 0) {
					searchInstanceState.averageWaitTimeOnEngine = ssr.getChardDataShard().getTotalSearchTimeInMillis()
							- ssr.getChardDataShard().getSearchAndPopulateResultsTimeInMillis();
				} else {
					searchInstanceState.averageWaitTimeOnEngine = (searchInstanceState.averageWaitTimeOnEngine
							+ (ssr.getChardDataShard().getTotalSearchTimeInMillis()
									- ssr.getChardDataShard().getSearchAndPopulateResultsTimeInMillis()))
							/ 2;
				}
				searchInstanceState.completedSearches++;
				// A true mean: total engine search time divided by completed searches.
				searchInstanceState.averageShardSearchTimeOnEngine = searchInstanceState.totalShardSearchTimeOnEngine
						/ searchInstanceState.completedSearches;
				if (searchInstanceState.activeSearches > 0) {
					searchInstanceState.activeSearches--;
				}
			}
			if (ssr.isSearchEngineOverloaded()) {
				searchInstanceState.overloaded = true;
			}
			log.info("SearchNumber:" + searchNumber + " SearchInstanceState:\n" + searchInstanceState);
		}
	}

	/**
	 * Turns a page number into the first entry to show; for example page 3 with 50 entries per
	 * page starts at 150. The chart's node frequencies locate that entry's date range. While the
	 * range holds too many entries, the query is drilled down to finer buckets, and once the range
	 * is small enough its entries are fetched. If no range with entries is found,
	 * previousChartData is returned with its result list emptied.
	 */
	public MergedChartData retrieveLogData(SearchEngineProvider searchEngineProvider,
			MergedChartData previousChartData, SearchQuery chartDataSearchQuery, long pageNumber, int logPageDataSize,
			LogSearchInstanceState lsis, List<SearchQueryTrail> trail) {
		long resultStartNumber = pageNumber * logPageDataSize;
		ChartDataLogInfo chartDataLogInfo = getDateRangeAndInfoForPageNumber(previousChartData, resultStartNumber,
				logPageDataSize, chartDataSearchQuery.isReverseOrder(),trail);
		// The drill-down stops once a range holds at most this many entries; for instance a
		// multiple of 4 with page size 50 gives 200.
		int stopDrillDownLimit = configuration.getLogDataStopDrilldownMultiple() * logPageDataSize;
		MergedChartData mergedChartData = previousChartData;
		MergedChartData oneMillisecondIntervalChartData = null;
		SearchQuery query = null;
		while (chartDataLogInfo != null && chartDataLogInfo.numEntriesInRange > 0) {
			// drill down
			if (chartDataLogInfo.numEntriesInRange > stopDrillDownLimit && !chartDataLogInfo.oneMillisecondRangesOnly) {
				query = getNewQueryForChartDataLogInfo(chartDataSearchQuery, chartDataLogInfo, logPageDataSize);
				// Since we are drill down, we need more resolution (need nex nun of bars)
				query.setNumberOfBarsOnChart(2000);
				lsis.numDrilldowns++;
				addToTrail(trail, null, null, SearchQueryTrailType.DESCRIPTION, "drillDown", -1, lsis.getLogSearchInstanceId(), null);
				mergedChartData = doParallelSearchOfShards(query, searchEngineProvider,
						chartDataLogInfo.numEntriesInRange, lsis.getLogSearchInstanceId(),trail);
				updateLogSearchInstanceState(lsis);
				// The skip from the wider range is reused, since it counts entries from the start
				// of that range.
				ChartDataLogInfo drilledDownChartDataLogInfo = getDateRangeAndInfoForPageNumber(mergedChartData,
						chartDataLogInfo.skip, logPageDataSize, query.isReverseOrder(),trail);
				// no more drilldown possible.
				if (drilledDownChartDataLogInfo.equals(chartDataLogInfo)) {
					query.setEnableOneMillisecondResolution(true);
					lsis.numDrilldowns++;
					addToTrail(trail, null, null, SearchQueryTrailType.DESCRIPTION, "noMoreDrilldownPossible, request one millisecond drilldown.", -1, lsis.getLogSearchInstanceId(), null);
					mergedChartData = doSearch(query, searchEngineProvider, lsis.getLogSearchInstanceId(),trail);
					updateLogSearchInstanceState(lsis);
					oneMillisecondIntervalChartData = mergedChartData;
					// get new drilldown info that is there
					chartDataLogInfo = getDateRangeAndInfoForPageNumber(mergedChartData,
							chartDataLogInfo.skip, logPageDataSize, query.isReverseOrder(),trail);
				} else {
					// get new drilldown info that is there
					chartDataLogInfo = drilledDownChartDataLogInfo;
				}
			} else if (chartDataLogInfo.numEntriesInRange <= stopDrillDownLimit) {
				// Fetch data
				query = getNewQueryForChartDataLogInfo(chartDataSearchQuery, chartDataLogInfo, logPageDataSize);
				// The whole range is fetched from entry 0. The skip counts entries across all
				// shards in merged order, so skipResults applies it after merging rather than per
				// shard.
				query.setLogDataStartNumer(0);
				query.setPopuateLogData(true);
				query.setPopuateLogDataContent(true);
				query.setNumLogEntries(chartDataLogInfo.numEntriesInRange);
				addToTrail(trail, null, null, SearchQueryTrailType.DESCRIPTION, "stopDrilldownLimitHit, get data", -1, lsis.getLogSearchInstanceId(), null);
				mergedChartData = doParallelSearchOfShards(query, searchEngineProvider,
						chartDataLogInfo.numEntriesInRange, lsis.getLogSearchInstanceId(),trail);
				updateLogSearchInstanceState(lsis);
				skipResults(chartDataLogInfo, mergedChartData, query.isReverseOrder());
				return mergedChartData;
			} else if (chartDataLogInfo.oneMillisecondRangesOnly) {
				log.info("One Millisecond interval search ");
				try {
					// Prefers the one-millisecond chart from the drill-down above, since its nodes
					// and per-shard data match the millisecond intervals.
					if(oneMillisecondIntervalChartData==null) {
						oneMillisecondIntervalChartData = mergedChartData;
					}
					lsis.numMillisecondSearches++;
					addToTrail(trail, null, null, SearchQueryTrailType.DESCRIPTION, "doMillisecondIntervalSearch", -1, lsis.getLogSearchInstanceId(), null);
					mergedChartData = doMillisecondIntervalSearch(searchEngineProvider, chartDataSearchQuery, oneMillisecondIntervalChartData, chartDataLogInfo, logPageDataSize, lsis,trail);
					log.info("Getting content for one millisecond drilldown search, number of resultDataUnits:"+mergedChartData.getResultDataUnitList().size());
					addToTrail(trail, null, null, SearchQueryTrailType.DESCRIPTION, "populateContentForChartDataForPage", -1, lsis.getLogSearchInstanceId(), null);
					// The interval search collects units without content, so a second pass fetches
					// the content for the page.
					populateContentForChartDataForPage(mergedChartData, chartDataSearchQuery, searchEngineProvider, lsis, trail);
					return mergedChartData;
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		// Leaving the loop means no range with entries was found for the page, so an empty list is
		// returned.
		previousChartData.setResultDataUnitList(new ArrayList<ResultDataUnit>());
		return previousChartData;
	}

	/**
	 * Appends one trail entry. Fields set after the add still show because the list holds the same
	 * object. Only doSearch checks trail for null, so every other caller must pass a list.
	 */
	private void addToTrail(List<SearchQueryTrail> trail, SearchQuery chartDataSearchQuery, 
			Shard shard, SearchQueryTrailType queryType, String description, long resultCount, 
			String searchInstanceId, String searchInstanceTimeStr) {
		SearchQueryTrail trl = new SearchQueryTrail();
		trl.queryType=queryType;
		if(chartDataSearchQuery != null) {
			trl.searchQuery = chartDataSearchQuery.toString();
		}
		trl.description = description;
		if(shard!=null) {
			trl.shard = shard.toString();
		}
		trail.add(trl);
		trl.resultCount=resultCount;
		trl.searchInstanceId=searchInstanceId;
		trl.searchInstanceTimeStr=searchInstanceTimeStr;
	}

	/**
	 * Copies the cached instance totals into lsis when the instance has any.
	 */
	private void updateLogSearchInstanceState(LogSearchInstanceState lsis) {
		SearchInstanceState searchInstanceState = getSearchInstanceState(lsis.getLogSearchInstanceId());
		if (searchInstanceState != null) {
			lsis.update(searchInstanceState);
		}
	}


	private void populateContentForChartDataForPage(MergedChartData mergedChartData, SearchQuery query,
			SearchEngineProvider searchEngineProvider, LogSearchInstanceState lsis, List<SearchQueryTrail> trail) {
		int logDataPageSize = configuration.getLogDataPageSize();
		List<ResultDataUnit> resultDataUnits = mergedChartData.getResultDataUnitList();
		if(resultDataUnits.size()>logDataPageSize) {
			// Copying the sublist makes the page list independent of the merged list.
			resultDataUnits = new ArrayList<ResultDataUnit>(resultDataUnits.subList(0, logDataPageSize));
		}
		try {
			SearchQuery resultDataContentQuery = (SearchQuery) query.clone();
			resultDataContentQuery.setPopuateLogData(true);
			resultDataContentQuery.setPopuateLogDataContent(true);
			resultDataContentQuery.setDoSynchronousSearch(true);
			resultDataContentQuery.setNumLogEntries(resultDataUnits.size());
			long firstVal = 0;
			long lastVal = 0;
			if(resultDataUnits.isEmpty() == false) {
				long startDate = resultDataUnits.get(0).getDateInMillis();
				long endDate = resultDataUnits.get(resultDataUnits.size()-1).getDateInMillis();
				// For reverse-order queries the first unit is the latest, so the bounds are
				// swapped to keep start before end.
				if(query.isReverseOrder()) {
					long temp = startDate;
					startDate = endDate;
					endDate = temp;
				}
				
				resultDataContentQuery.setStartDateMillis(startDate);
				// The +1 keeps the last unit's millisecond inside the range.
				resultDataContentQuery.setEndDateMillis(endDate + 1);
				firstVal = resultDataUnits.get(0).getDataLineNumber();
				lastVal = resultDataUnits.get(resultDataUnits.size()-1).getDataLineNumber();
				if(query.isReverseOrder()) {
					long temp = firstVal;
					firstVal = lastVal;
					lastVal = temp;
				}
				lastVal++; // +1 is to ensure result value for the last entry is a part of data
				SearchConstraint constraintDCLineNumber = new SearchConstraint(SearchConstraintType.FROMTO, String.valueOf(firstVal), String.valueOf(lastVal), "0", "dln");
				resultDataContentQuery.getConstraints().add(constraintDCLineNumber);
				MergedChartData searchResult = doSearch(resultDataContentQuery, searchEngineProvider, lsis.getLogSearchInstanceId(), trail);
				updateLogSearchInstanceState(lsis);
				List<ResultDataUnit> resultDataUnitList = searchResult.getResultDataUnitList();
				mergedChartData.setResultDataUnitList(resultDataUnitList);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the previous chart's nodes in query order, limited to nodes starting inside the page's
	 * date range. Each non-empty node is searched on its own exact interval. Whole intervals are
	 * skipped while their total entries fit within the remaining skip. Fetching stops once
	 * entriesToFetch is used up or lsis has run more than 1000 shard searches.
	 */
	private MergedChartData doMillisecondIntervalSearch(SearchEngineProvider searchEngineProvider,
			SearchQuery chartDataSearchQuery, MergedChartData previousChartData, ChartDataLogInfo chartDataLogInfo,
			long entriesToFetch, LogSearchInstanceState lsis, List<SearchQueryTrail> trail) throws CloneNotSupportedException {
		long entriesToSkip = chartDataLogInfo.skip;
		MergedChartData mergedChartData = getMergedChartDataForQuery(chartDataSearchQuery);
		// Clear chartNodes, we are now going to fetch results at millisecond resoltion
		mergedChartData.getChartDataNodeList().clear();
		List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();


		List<ChartDataNode> chartDataNodeList = previousChartData.getChartDataNodeList();

		if (chartDataSearchQuery.isReverseOrder()) {
			// Copied before reversing so the previous chart's node order is left intact.
			chartDataNodeList = new ArrayList<ChartDataNode>(chartDataNodeList);
			Collections.reverse(chartDataNodeList);
		}

		for (ChartDataNode chartDataNode : chartDataNodeList) {
			if (chartDataNode.getStartNumber() < chartDataLogInfo.startDate ||
					chartDataNode.getStartNumber() > chartDataLogInfo.endDate) {
				continue;
			}
			SearchQuery query = (SearchQuery) chartDataSearchQuery.clone();
			//SearchQuery has an incremented end ddate to make the search inclusive. For millisecond nodes
			//we are only interested in the value for the node and not the next node, so using the
			//end-date value as is with node info. 
			query.setStartDateMillis(chartDataNode.getStartNumber());
			query.setEndDateMillis(chartDataNode.getEndNumber());
			query.setPopuateLogData(true);
			query.setPopuateLogDataContent(false);
			query.setQueryPartOfLogDataRetrieval(true);
			if (chartDataNode.getFrequency() <= 0) {
				continue;
			}
			long entriesFetchedForThisTimeInterval = 0;
			long totalEntriesForMillisecondsIntervalInAllShards = 0;

			totalEntriesForMillisecondsIntervalInAllShards = getTotalEntriesForInterval(chartDataSearchQuery,
					previousChartData, searchEngines, query);
			// Example: skip 5 and an interval holding 3 leave skip 2, and nothing is fetched for
			// that interval.
			if (totalEntriesForMillisecondsIntervalInAllShards <= entriesToSkip) {
				entriesToSkip -= totalEntriesForMillisecondsIntervalInAllShards;
				log.debug("Total entries in all shards is less than the values to skip, skipping tis range : " + query);
				continue;
			}

			// Below is the critical logic to merge data from all different shards all
			// different engines and sort them
			lsis.numDataCollectionSearches++;
			entriesFetchedForThisTimeInterval = mergeDataFromAllShardsForInterval(chartDataSearchQuery,
					previousChartData, entriesToFetch, mergedChartData, searchEngines, query, lsis, trail);

			// Continuing the example: the next interval returns 10 entries, so 50 left to fetch
			// becomes 40. Then 2 entries are removed from the front for the remaining skip, and
			// fetch goes back up to 42.
			entriesToFetch -= entriesFetchedForThisTimeInterval;
			Collections.sort(mergedChartData.getResultDataUnitList());
			if (chartDataSearchQuery.isReverseOrder()) {
				Collections.reverse(mergedChartData.getResultDataUnitList());
			}
			int entriesSkippedForThisTimeInterval = 0;
			// Removal works on the whole merged list after sorting, so the skipped entries are the
			// first in query order.
			if (entriesToSkip > 0) {
				List<ResultDataUnit> resultDataUnitList = mergedChartData.getResultDataUnitList();
				for (Iterator iterator = resultDataUnitList.iterator(); iterator.hasNext();) {
					iterator.next();
					iterator.remove();
					entriesSkippedForThisTimeInterval++;
					entriesToSkip--;
					if (entriesToSkip <= 0) {
						break;
					}
				}
			}
			// Skipped entries do not count as fetched
			entriesToFetch += entriesSkippedForThisTimeInterval;

			// We have completed the data fetch
			if (entriesToFetch <= 0) {
				return mergedChartData;
			}
			// lsis.numShardSearches rises once per shard search in
			// mergeDataFromAllShardsForInterval; above 1000 the partial result is returned.
			if (lsis.numShardSearches > 1000) {
				log.warn("Number of searches for:" + lsis + " over 1000, bailing out.");
				return mergedChartData;
			}
		}
		return mergedChartData;
	}

	/**
	 * Searches every shard that overlaps the interval and has data in the previous chart, asking
	 * each for up to maxLogEntriesToFetchForMillisecondIntervalSearch entries from 0. It merges
	 * counts, nodes and units into mergedChartData, adds timings to lsis, and returns the sum of
	 * the shards' result counts. Deleted shards add nothing.
	 */
	private long mergeDataFromAllShardsForInterval(SearchQuery chartDataSearchQuery,
			MergedChartData previousChartData, long entriesToFetch, MergedChartData mergedChartData,
			List<SearchEngine> searchEngines, SearchQuery query, LogSearchInstanceState lsis, List<SearchQueryTrail> trail) {
		long entriesFetchedForThisTimeInterval = 0;
		for (SearchEngine searchEngine : searchEngines) {
			GetSearchEngineIndexResponse seiResponse = searchEngine.getSearchIndex(chartDataSearchQuery.getNamespace(),
					chartDataSearchQuery.getIndexId(), false);
			if (seiResponse.isError() == false) {
				SearchEngineIndex searchEngineIndex = seiResponse.getSearchEngineIndex();
				if (searchEngineIndex != null) {
					List<Shard> shards = searchEngineIndex.getShards();
					List<Shard> shardsToSearch = getShardsToSearch(shards, query);
					for (Shard shard : shardsToSearch) {
						ChartDataShard chartDataShard = previousChartData.getShardIdToChartDataShardMap()
								.get(shard.getId());
						if (chartDataShard == null) {
							continue;
						}
						/*
						 * NOTE: resolution time is 1 millisecond: We are not calculating the entries to
						 * load dynamically (for each shard) here, so use the max value
						 * maxLogEntriesToFetchForMillisecondIntervalSearch
						 */
						// Each search requests up to
						// maxLogEntriesToFetchForMillisecondIntervalSearch , so no (skip) needed
						query.setLogDataStartNumer(0);
						// The same query object is reused for every shard, so these settings are
						// applied again before each request.
						query.setNumLogEntries(maxLogEntriesToFetchForMillisecondIntervalSearch);

						SearchShardResponse searchShardRespone = getSearchResultsForShard(shard, query, searchEngine,
								lsis.getLogSearchInstanceId());
						if (searchShardRespone.isDeleted()) {
							continue;
						}
						addToTrail(trail, query, shard, SearchQueryTrailType.MERGEONEMILLISECDATA, "mergeDataFromAllShardsForInterval", 
								searchShardRespone.getChardDataShard().getResultCount(), lsis.getLogSearchInstanceId(), 
								lsis.timeSummary());
						lsis.numShardSearches++;
						lsis.totalShardSearchTimeOnEngine += searchShardRespone.getChardDataShard()
								.getTotalSearchTimeInMillis();
						lsis.totalSearchTime += searchShardRespone.getChardDataShard().getTotalSearchTimeInMillis();
						ChartDataShard chartData = searchShardRespone.getChardDataShard();
						setSearchMetaInfoOnResultData(shard, searchEngine, chartData.getResultDataUnitList(),
								query.getNamespace(), query.getIndexId());
						mergeData(mergedChartData, chartData, query);
						mergedChartData.getShardIdToChartDataShardMap().put(shard.getId(), chartData);
						mergeResultDataUnits(mergedChartData, chartData);
						entriesFetchedForThisTimeInterval += chartData.getResultCount();
					}

				} else {
					log.error("No such index");
				}
			}
		}
		return entriesFetchedForThisTimeInterval;
	}

	private void setSearchMetaInfoOnResultData(Shard shard, SearchEngine searchEngine,
			List<ResultDataUnit> resultDataUnitList, String nameSpace, String indexId) {
		for (ResultDataUnit resultDataUnit : resultDataUnitList) {
			resultDataUnit.setSearchEngineHostAndPort(searchEngine.getSearchEngineHostAndPort());
			resultDataUnit.setShardId(shard.getId());
			resultDataUnit.setNamespace(nameSpace);
			resultDataUnit.setIndexId(indexId);
		}
	}

	/**
	 * Estimates an interval's size without asking the engines for entries. For each shard
	 * overlapping the interval that has data in the previous chart, it adds the frequency of that
	 * shard's node matching the interval exactly. For example, frequencies 4 and 6 on two shards
	 * give 10.
	 */
	public long getTotalEntriesForInterval(SearchQuery chartDataSearchQuery, MergedChartData previousChartData,
			List<SearchEngine> searchEngines, SearchQuery query) {
		long totalEntriesForMillisecondsIntervalInAllShards = 0;
		for (SearchEngine searchEngine : searchEngines) {
			GetSearchEngineIndexResponse seiResponse = searchEngine.getSearchIndex(chartDataSearchQuery.getNamespace(),
					chartDataSearchQuery.getIndexId(), false);
			if (seiResponse.isError() == false) {
				SearchEngineIndex searchEngineIndex = seiResponse.getSearchEngineIndex();
				if (searchEngineIndex != null) {
					List<Shard> shards = searchEngineIndex.getShards();
					List<Shard> shardsToSearch = getShardsToSearch(shards, query);
					for (Shard shard : shardsToSearch) {
						ChartDataShard chartDataShard = previousChartData.getShardIdToChartDataShardMap()
								.get(shard.getId());
						if (chartDataShard == null) {
							continue;
						}
						double entriesInShardForRange = findEntriesInShardForRange(chartDataShard, query);
						// The compound assignment narrows the double to long implicitly.
						totalEntriesForMillisecondsIntervalInAllShards += entriesInShardForRange;
					}

				}
			}
		}
		return totalEntriesForMillisecondsIntervalInAllShards;
	}

	/**
	 * Only a node with the query's exact start and end counts; any other layout gives 0 for the
	 * shard.
	 */
	private double findEntriesInShardForRange(ChartDataShard chartDataShard, SearchQuery query) {
		List<ChartDataNode> chartDataNodeList = chartDataShard.getChartDataNodeList();
		for (ChartDataNode chartDataNode : chartDataNodeList) {
			if (chartDataNode.getStartNumber() == query.getStartDateMillis()
					&& chartDataNode.getEndNumber() == query.getEndDateMillis()) {
				return chartDataNode.getFrequency();
			}
		}
		return 0;
	}

	/**
	 * Removes the first skip entries from the result list, stopping early when it empties; for
	 * example a skip of 3 on 10 units leaves 7, starting with the old fourth.
	 */
	public void skipResults(ChartDataLogInfo chartDataLogInfo, MergedChartData mergedChartData, boolean reverseOrder) {
		for (int n = 0; n < chartDataLogInfo.skip; n++) {
			if (mergedChartData.getResultDataUnitList().isEmpty() == false) {
				mergedChartData.getResultDataUnitList().remove(0);
			}
		}
	}

	/**
	 * Clones the chart query and narrows it to the range in chartDataLogInfo, turning off log data
	 * population and carrying the range's skip and the page size.
	 */
	private SearchQuery getNewQueryForChartDataLogInfo(SearchQuery searchQuery, ChartDataLogInfo chartDataLogInfo,
			int logPageDataSize) {
		SearchQuery logDataSearchQuery = null;
		try {
			logDataSearchQuery = (SearchQuery) searchQuery.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		logDataSearchQuery.setQueryPartOfLogDataRetrieval(true);
		logDataSearchQuery.setStartDateMillis(chartDataLogInfo.startDate);
		logDataSearchQuery.setEndDateMillis(chartDataLogInfo.endDate);
		logDataSearchQuery.setPopuateLogData(false);
		logDataSearchQuery.setPopuateLogDataContent(false);
		logDataSearchQuery.setLogDataStartNumer(chartDataLogInfo.skip);
		logDataSearchQuery.setNumLogEntries(logPageDataSize);
		logDataSearchQuery.setDoSynchronousSearch(searchQuery.isDoSynchronousSearch());
		return logDataSearchQuery;
	}

	/**
	 * This is for finding the date range to drill-down. When drilldown is complete,
	 * the query will be prepared with this date range and query cloned.
	 */
	public ChartDataLogInfo getDateRangeAndInfoForPageNumber(MergedChartData retrievedChartData, long resultStartNumber,
			long logDataPageSize, boolean logDataDescendingOrder, List<SearchQueryTrail> trail) {
		// Walks nodes in page order, keeping a running frequency total. The start node is the
		// first where the total reaches resultStartNumber and is above 0; skip is how far into it
		// the page begins. Example: frequencies 30, 40, 50, start 50, page 50. Node 2 brings the
		// total to 70, so it is the start and skip is 50 - 30 = 20. Node 3 brings the total to
		// 120, at least 100, so it ends the range with 40 + 50 = 90 entries.
		ChartDataLogInfo chartDataLogInfo = new ChartDataLogInfo();
		List<ChartDataNode> chartDataNodeList = retrievedChartData.getChartDataNodeList();
		if (logDataDescendingOrder) {
			// Note, create a copy, otherwise the list will get messed up
			chartDataNodeList = new ArrayList<ChartDataNode>(chartDataNodeList);
			Collections.reverse(chartDataNodeList);
		}
		// This flag decides whether retrieveLogData drills further or switches to the millisecond
		// interval search.
		chartDataLogInfo.oneMillisecondRangesOnly = retrievedChartData.hasOneMillisecondRangeResultDataUnits();
		int totalFrequencey = 0;
		ChartDataNode startNode = null;
		ChartDataNode endNode = null;
		long entriesToSkip = 0;
		long numEntriesInNewRange = 0;
		for (ChartDataNode chartDataNode : chartDataNodeList) {
			totalFrequencey += chartDataNode.getFrequency();
			// Requiring a total above 0 stops leading empty nodes from being chosen as the start
			// when resultStartNumber is 0.
			if (totalFrequencey >= resultStartNumber && totalFrequencey > 0 && startNode == null) {
				chartDataLogInfo.resultStartNumber = resultStartNumber;
				startNode = chartDataNode;
				entriesToSkip = (long) (totalFrequencey - chartDataNode.getFrequency());
				entriesToSkip = resultStartNumber - entriesToSkip;
			}
			// Without the page end being reached, the range ends at the last non-empty node seen.
			if (chartDataNode.getFrequency() > 0) {
				endNode = chartDataNode;
			}
			if (startNode != null) {
				numEntriesInNewRange += chartDataNode.getFrequency();
			}
			if (totalFrequencey >= resultStartNumber+logDataPageSize) {
				endNode = chartDataNode;
				break;
			}
		}
		// In descending order the walk runs from late to early, so the end node gives the start
		// date and the start node the end date. Without a start node, startDate is -1 and the
		// entry count 0, which ends retrieveLogData's loop.
		if(logDataDescendingOrder) {
			if (endNode != null) {
				chartDataLogInfo.startDate = endNode.getStartNumber();
			} else {
				chartDataLogInfo.startDate = -1;
			}
			if (startNode != null) {
				chartDataLogInfo.endDate = startNode.getEndNumber();
			}
			chartDataLogInfo.startNode = endNode;
			chartDataLogInfo.endNode = startNode;
		} else {
			if (startNode != null) {
				chartDataLogInfo.startDate = startNode.getStartNumber();
			} else {
				chartDataLogInfo.startDate = -1;
			}
			if (endNode != null) {
				chartDataLogInfo.endDate = endNode.getEndNumber();
			}
			chartDataLogInfo.startNode = startNode;
			chartDataLogInfo.endNode = endNode;
		}
		chartDataLogInfo.skip = entriesToSkip;
		chartDataLogInfo.numEntriesInRange = numEntriesInNewRange;
		addToTrail(trail, null, null, SearchQueryTrailType.DESCRIPTION, chartDataLogInfo.toString(), 0, null, null);
		return chartDataLogInfo;
	}

	/**
	 * Returns {startNum, endNum} of element 0 of each engine's shard list; a later engine
	 * overwrites an earlier one, and both values stay 0 when no engine has shards.
	 */
	public long[] getLastShardStartDateAndEndDate(String shardNameSpace, String indexId,
			SearchEngineProvider searchEngineProvider) {
		long[] startAndEndDate = new long[2];
		List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();
		if (searchEngines.isEmpty()) {
			log.error("No search engines configured:");
		}
		for (SearchEngine searchEngine : searchEngines) {
			GetSearchEngineIndexResponse seiResponse = searchEngine.getSearchIndex(shardNameSpace, indexId, true);
			if (seiResponse.isError() == false) {
				SearchEngineIndex searchEngineIndex = seiResponse.getSearchEngineIndex();
				if (searchEngineIndex != null) {
					List<Shard> shards = searchEngineIndex.getShards();
					if (shards.isEmpty() == false) {
						Shard shard = shards.get(0);
						startAndEndDate[0] = shard.getStartNum();
						startAndEndDate[1] = shard.getEndNum();
					}
				}
			}
		}
		return startAndEndDate;
	}

	/**
	 * Just copy result data for simplicity for now
	 */
	private void mergeResultDataUnits(MergedChartData mergedChartData, ChartDataShard chartDataFromShard) {
		List<ResultDataUnit> resultDataUnitList = mergedChartData.getResultDataUnitList();
		if (resultDataUnitList == null) {
			resultDataUnitList = new ArrayList<ResultDataUnit>();
			mergedChartData.setResultDataUnitList(resultDataUnitList);
		}
		resultDataUnitList.addAll(chartDataFromShard.getResultDataUnitList());
	}

	/**
	 * Folds one shard into the merged result. Any incomplete shard clears the merged completion
	 * flags, result counts are summed, and the metadata map comes from the first shard that has
	 * one. Nodes are cloned when the merged list is empty, so later mergeNodes calls do not alter
	 * the shard's own nodes.
	 */
	private void mergeData(MergedChartData mergedChartData, ChartDataShard chartDataFromShard, SearchQuery query) {
		if (chartDataFromShard.isAllDataPopulated() == false) {
			mergedChartData.setAllDataPopulated(false);
		}
		if (chartDataFromShard.isInitialSearchForHitsComplete() == false) {
			mergedChartData.setInitialSearchForHitsComplete(false);
		}
		mergedChartData.setResultCount(mergedChartData.getResultCount() + chartDataFromShard.getResultCount());
		if (mergedChartData.getMetaDataMap() == null) {
			mergedChartData.setMetaDataMap(chartDataFromShard.getMetaDataMap());
		}
		List<ChartDataNode> chartDataNodeList = chartDataFromShard.getChartDataNodeList();
		if (mergedChartData.getChartDataNodeList() == null || mergedChartData.getChartDataNodeList().isEmpty()) {
			List<ChartDataNode> chartDataNodeListNew = new ArrayList<ChartDataNode>();
			for (ChartDataNode chartDataNodeFromShard : chartDataNodeList) {
				chartDataNodeListNew.add((ChartDataNode) chartDataNodeFromShard.clone());
			}
			mergedChartData.setChartDataNodeList(chartDataNodeListNew);
		} else {

			// Without millisecond resolution, nodes are merged by position. Every shard's node
			// list must therefore cover at least as many buckets as the skeleton from
			// getMergedChartDataForQuery; a shorter list is logged and the
			// IndexOutOfBoundsException is rethrown.
			if (!query.isEnableOneMillisecondResolution()) {
				List<ChartDataNode> mergedChartDataNodeList = mergedChartData.getChartDataNodeList();
				int i = 0;
				for (ChartDataNode chartDataNodeMergeTo : mergedChartDataNodeList) {
					ChartDataNode chartDataNode;
					try {
						chartDataNode = chartDataNodeList.get(i);
					} catch (IndexOutOfBoundsException e) {
						log.error("mergedChartDataNodeList:" + mergedChartDataNodeList);
						log.error("chartDataNode          :" + chartDataNodeList);
						log.error(e);
						throw e;
					}

					chartDataNodeMergeTo.mergeNodes(chartDataNode);
					i++;
				}
			} else {
				// With millisecond resolution, node sets differ per shard, so nodes are matched by
				// start time. Unmatched ones are cloned and added, and the list is re-sorted to
				// keep findNodeToMerge's early exit valid.
				List<ChartDataNode> chartDataNodesFromShard = chartDataFromShard.getChartDataNodeList();
				List<ChartDataNode> mergedChartDataNodes = mergedChartData.getChartDataNodeList();
				for (ChartDataNode chartDataNodeFromShard : chartDataNodesFromShard) {
					ChartDataNode nodeToMergeTo = findNodeToMerge(chartDataNodeFromShard, mergedChartDataNodes);
					if (nodeToMergeTo != null) {
						nodeToMergeTo.mergeNodes(chartDataNodeFromShard);
					} else {
						nodeToMergeTo = (ChartDataNode) chartDataNodeFromShard.clone();
						mergedChartDataNodes.add(nodeToMergeTo);
					}
				}
				Collections.sort(mergedChartDataNodes);

			}
		}
	}

	/**
	 * Linear scan of a sorted list. Once a merged node starts at or after the shard node's end, no
	 * later node can match. Example: a shard node [105,106) against merged starts 100, 104, 107
	 * stops at 107 and returns null.
	 */
	private ChartDataNode findNodeToMerge(ChartDataNode chartDataNodeFromShard,
			List<ChartDataNode> mergedChartDataNodes) {
		// mergedChartDataNodes should be sorted. Once this logic iterates enough to
		// know node is greater than chartDataNodeFromShard, we know it is not present
		for (ChartDataNode chartDataNode : mergedChartDataNodes) {
			if (chartDataNode.getStartNumber() == chartDataNodeFromShard.getStartNumber()) {
				return chartDataNode;
			}
			if (chartDataNode.getStartNumber() >= chartDataNodeFromShard.getEndNumber()) {
				return null;
			}
		}
		return null;
	}

	private SearchShardResponse getSearchResultsForShard(Shard shard, SearchQuery query, SearchEngine searchEngine,
			String searchInstanceId) {
		log.debug("Search shard: " + shard + " query:" + query);
		// A non-null searchInstanceId lets the engine tie this request to the instance being
		// polled.
		SearchShardResponse response = searchEngine.doSearchShard(query, shard.getId(), searchInstanceId);
		return response;
	}

	/**
	 * Returns the shards overlapping the query date range, sorted with
	 * shardSearchOrderComparator and reversed for reverse-order queries.
	 */
	public List<Shard> getShardsToSearch(List<Shard> shards, SearchQuery query) {
		List<Shard> shardsToSearch = new ArrayList<Shard>();
		for (Shard shard : shards) {
			// Both ends are inclusive: for a query [100,200], a shard [200,300] is included and a
			// shard [201,300] is not.
			if (shard.getEndNum() >= query.getStartDateMillis() && shard.getStartNum() <= query.getEndDateMillis()) {
				shardsToSearch.add(shard);
			}
		}
		Collections.sort(shardsToSearch, shardSearchOrderComparator);
		if (query.isReverseOrder()) {
			Collections.reverse(shardsToSearch);
		}
		return shardsToSearch;
	}

	/**
	 * Sets the query's date range and, unless millisecond resolution is on, fills in empty buckets
	 * for the query's bar count and resolution. Because that list is non-empty, mergeData merges
	 * every shard by position. The names of the query's parsed fields are recorded as numeric
	 * field names.
	 */
	private MergedChartData getMergedChartDataForQuery(SearchQuery query) {
		MergedChartData mergedChartData = new MergedChartData();
		mergedChartData.setStartDate(query.getStartDateMillis());
		mergedChartData.setEndDate(query.getEndDateMillis());
		if(query.isEnableOneMillisecondResolution()==false) {
			long resolution = IndexUtil.getResolutionToStoreData(query);
			//adding raw data here
			ChartDataShard dataForChart = defaultNumberBucketHolder.getDataForChart(query.getNumberOfBarsOnChart(), query.getStartDateMillis(), query.getEndDateMillis(), (int)resolution);
			mergedChartData.getChartDataNodeList().addAll(dataForChart.getChartDataNodeList());
		}
		if (query.getParsedObj().getParsedFields().isEmpty() == false) {
			List<ParsedField> parsedFields = query.getParsedObj().getParsedFields();
			for (ParsedField parsedField : parsedFields) {
				mergedChartData.getNumericFieldNames().add(parsedField.getName());
			}
		}
		return mergedChartData;
	}

	/**
	 * Add data to the search engines. The sharding algorithm picks the search
	 * engine and shard for the first pending entry; all entries that fit that
	 * shard are added to it, until no data is left.
	 * 
	 * @throws SearchEngineException
	 */
	public long addDataToSearch(DataToAdd dataToAdd, SearchEngineProvider searchEngineProvider,
			EventListener eventListener) throws SearchEngineException {
		PerformanceMonitor.startTime("SearchEngineClientManager.addDataToSearch");
		// Works on a copy, so removing added events never touches the list held by dataToAdd.
		List<DataEvent> logDataList = new ArrayList<DataEvent>();
		logDataList.addAll(dataToAdd.getLogDataList());
		if (logDataList.isEmpty()) {
			log.error("No data to add: " + dataToAdd);
			return 0;
		}
		try {

			List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();
			if (searchEngines.isEmpty()) {
				log.error("No search engines configured:" + dataToAdd);
				return 0;
			}
			long totalEntriesInIndex = 0;
			boolean hasLastFlagSet = false;
			while (logDataList.isEmpty() == false) {
				AddToSearchEngineInfo searchEngineAddInfo = null;
				searchEngineAddInfo = shardingAlogrithm.getSearchEngineAndShardToAddDataTo(dataToAdd, searchEngines,
						logDataList.get(0));
				SearchEngine searchEngine = searchEngineAddInfo.searchEngine;
				// Chooses the batch against a clone of the shard, so the real shard changes only
				// through the engine response.
				List<DataEvent> logDataListForShard = getLogDataListForShard(logDataList, searchEngineAddInfo.shard);
				for (int i = 0; i < logDataListForShard.size(); i++) {
					DataEvent logData = logDataListForShard.get(i);
					// Line numbers continue from the index's entry count; an index with 500
					// entries and a batch of 3 gives 500, 501, 502.
					logData.setDataLineNumber(searchEngineAddInfo.totalEntriesInIndex + i);
					if (logData.isLast()) {
						hasLastFlagSet = true;
					}
				}
				// Requests that hold the same Shard object are serialized around the add and the
				// state update.
				synchronized (searchEngineAddInfo.shard) {
					AddDataToShardResponse addDataResponse = searchEngine.addDataToSearchIndexShard(dataToAdd,
							logDataListForShard, searchEngineAddInfo.searchIndex, searchEngineAddInfo.shard);
					if (addDataResponse.isDeleted() == false) {
						searchEngine.updateShardState(dataToAdd.getDataCollectionId(), dataToAdd.getNameSpace(),
								addDataResponse.getShard());
						// Only events accepted by a live shard leave the pending list, so the loop
						// continues until every event is placed.
						logDataList.removeAll(logDataListForShard);
					} else {
						// A deleted shard is dropped from the index and the same pending events
						// are offered again; when the index has no shards left, the method returns
						// the count reached so far.
						searchEngineAddInfo.searchIndex.getShards().remove(searchEngineAddInfo.shard);
						if (searchEngineAddInfo.searchIndex.getShards().isEmpty()) {
							return totalEntriesInIndex;
						} else {
							log.info("Removing deleted shard: " + searchEngineAddInfo.shard.getId());
						}
					}
				}
				// The value returned is the index size after the last batch, not the number of
				// events added in this call.
				totalEntriesInIndex = searchEngineAddInfo.totalEntriesInIndex + logDataListForShard.size();
			}
			return totalEntriesInIndex;
		} finally {
			PerformanceMonitor.endTime("SearchEngineClientManager.addDataToSearch");
		}
	}

	public void commitAllOpenShardsForDataCollection(List<SearchEngine> searchEngines, String indexNameSpace,
			String dataCollectionId) {
		// Asks each engine in turn to commit the shards of this namespace and data collection.
		for (SearchEngine searchEngine : searchEngines) {
			searchEngine.commitShardsForSearchIndex(indexNameSpace, dataCollectionId);
		}
	}

	/**
	 * Get the list of log data to add to the shard, checked against a copy of
	 * the shard's state.
	 */
	public List<DataEvent> getLogDataListForShard(List<DataEvent> logDataList, Shard shard) {
		List<DataEvent> logDataToAdd = new ArrayList<DataEvent>();
		try {
			// The clone absorbs the updateShardState calls made while testing, keeping the
			// caller's shard unchanged.
			shard = (Shard) shard.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// If this is a new shard, add the first entry
		if (shard.getEntries() == 0) {
			if (logDataList.size() > 0) {
				DataEvent logData = logDataList.get(0);
				logDataToAdd.add(logData);
				shard.updateShardState(logData.getDataEntryIdNumber());
			}
		}
		int n = 0;
		for (n = logDataToAdd.size(); n < logDataList.size(); n++) {
			DataEvent logData = logDataList.get(n);
			// Events that do not fit are passed over but later ones are still tested, so a batch
			// can skip events while keeping their order.
			if (shard.canAddToShard(logData.getDataEntryIdNumber())) {
				logDataToAdd.add(logData);
				shard.updateShardState(logData.getDataEntryIdNumber());
			}
		}
		return logDataToAdd;
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static SearchEngineClientManager getInstance() {
		if (searchEngineManager == null) {
			searchEngineManager = new SearchEngineClientManager();
		}
		return searchEngineManager;
	}

	/**
	 * Finds the first engine whose host and port equal the given string, runs one shard search on
	 * it without an instance id, and returns the shard's result units, or null when the shard is
	 * deleted. The host and port must match one of the provider's engines.
	 */
	public List<ResultDataUnit> retrieveLogDataUnit(SearchEngineProvider searchEngineProvider, SearchQuery searchQuery,
			String shardId, String searchEngineHostAndPort, String nameSpace) {
		List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();
		SearchEngine logDataSearchEngine = null;
		for (SearchEngine searchEngine : searchEngines) {
			if(searchEngine.getSearchEngineHostAndPort().equals(searchEngineHostAndPort)) {
				logDataSearchEngine=searchEngine;
				break;
			}
		}
		
		SearchShardResponse searchShardResponse = logDataSearchEngine.doSearchShard(searchQuery, shardId, null);
		if(searchShardResponse.isDeleted()) {
			return null;
		}
		
		return searchShardResponse.getChardDataShard().getResultDataUnitList();
		
	}

}
