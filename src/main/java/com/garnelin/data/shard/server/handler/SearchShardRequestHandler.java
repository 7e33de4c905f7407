/*
 * Answers shard search requests arriving as a JSON request parameter and writes a JSON response
 * with chart data for the shard. The request is turned into a SearchShardQuery, its date range is
 * narrowed to the shard's own range, and a data resolution is chosen. A result cache is checked
 * for a superset result first; otherwise a new search is started, subject to the cache's capacity
 * check. Chart data is returned only once every result in the holder is complete; otherwise an
 * empty response carries the overloaded and submitted flags. A shard that cannot be found is
 * reported as deleted. The single instance is built in the static block and shared by every
 * request, so the cache and all other fields are shared too.
 */
package com.garnelin.data.shard.server.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.input.SearchShardQuery;
import com.garnelin.data.output.NumberBucketHolder;
import com.garnelin.data.output.ResultDataUnit;
import com.garnelin.data.output.ShardDataRetriever;
import com.garnelin.data.output.ShardResultData;
import com.garnelin.data.output.ShardResultDataHolder;
import com.garnelin.data.output.chart.ChartDataNode;
import com.garnelin.data.output.chart.ChartDataShard;
import com.garnelin.data.shard.client.json.SearchShardRequestJson;
import com.garnelin.data.shard.client.json.SearchShardResponseJson;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.shard.server.SearchEngineUtil;
import com.garnelin.data.shard.server.SearchResultStatusAwareCache;
import com.garnelin.data.shard.server.storable.Shard;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * SearchShardRequestHandler is responsible for handling the search on shard.
 * This handler also finds out the shard is deleted. 
 */
public class SearchShardRequestHandler extends SearchEngineRequestHandler {
	/**
	 * Obtained from a singleton and used for shard lookup, index file names and writer commits.
	 */
	private SearchEngineServerShardManager searchEngineServerShardManager = SearchEngineServerShardManager.getInstance();
	private static SearchShardRequestHandler handler;
	private GsonBuilder builder = new GsonBuilder();
	private Gson gson = builder.create();
	private ShardDataRetriever shardDataRetriever = ShardDataRetriever.getDataRetriever();
	
	/**
	 * The true default is always replaced in the constructor by the configured value.
	 */
	private boolean shardStartEndDatesOptimization = true;
	
	/**
	 * Because the handler is a singleton, this one cache serves every request and keeps cached
	 * results across requests.
	 */
	private SearchResultStatusAwareCache searchResultCache = new SearchResultStatusAwareCache();

	static Logger log = Logger.getLogger(SearchShardRequestHandler.class);
	
	private Configuration configuration =  Configuration.getInstance();
	
	// Created after the logger so the constructor can log.
	static {
		handler = new SearchShardRequestHandler();
	}
	
	private SearchShardRequestHandler(){
		// Field initializers run before the constructor body, so configuration is already set
		// here.
		shardStartEndDatesOptimization = configuration.isShardStartEndDatesOptimization();
		if(shardStartEndDatesOptimization)
			log.info("shardStartEndDatesOptimization is enabled. Start/End date on the search shard query is set based on shard start/end dates.");
	}
	/* (non-Javadoc)
	 * @see com.garnelin.data.shard.server.handler.SearchEngineRequestHandler#handleRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String)
	 */
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res,
			String action) {
		// The whole request arrives as one JSON string in the "json" parameter.
		String json = req.getParameter("json");
		SearchShardRequestJson jsonRequest = gson.fromJson(json, SearchShardRequestJson.class);
	    Shard shard = null;
	    boolean shardLookupFailed = false;
	    try {
			// Any exception leaves shard null with shardLookupFailed set, so the request is
			// answered as deleted but the cache entry is kept.
			shard = searchEngineServerShardManager.getShard( 
	    			jsonRequest.getShardId() , jsonRequest.getSearchIndexId() , jsonRequest.getNamespace() );
		} catch (Exception e1) {
			shardLookupFailed = true;
			log.error(e1.getMessage(), e1);
			e1.printStackTrace();
		}
	    
	    boolean searchEngineOverloaded = false;
	    boolean searchSubmittedForProcessing = false;
	    SearchShardResponseJson jsonResponse = null;
	    boolean cacheHit = false;
	    
	    if(shard != null){
		
		    SearchShardQuery searchQuery = getSearchShardQueryFromJson(jsonRequest ,shard );
		   
		    // Computed from the requested range before narrowing, because the chart response is
		    // laid out over the requested dates, not the narrowed ones.
		    long resolutionPriorToDateOptimization = IndexUtil.getResolutionToStoreData(searchQuery,-1L);
		    setStartAndEndDateForSearchShardQuery(jsonRequest, shard, searchQuery);
		    
		    log.info("Search Query: "+ searchQuery );
			// Recomputed after narrowing, so a shorter shard range can give a finer resolution for
			// the stored data.
			long resolutionToStoreData = IndexUtil.getResolutionToStoreData(searchQuery,-1L);
			log.info("Recommended resolution:"+ resolutionToStoreData 
			           + " queryInterval:" +( searchQuery.getEndNumber() - searchQuery.getStartNumber() ) );
			
			// The one-millisecond option overrides any computed resolution.
			if( searchQuery.isEnableResolutionOne() )
				resolutionToStoreData = 1L;
			
			searchQuery.setResolutiontoStoreData( resolutionToStoreData );
			
			log.info("Resolution to store data:"+ resolutionToStoreData );
		 	
			log.debug("Search shard:" + json);
			log.debug("Search Query:" + searchQuery);
			ShardResultDataHolder holder = null;
			
			boolean searchResultsPopulationComplete = false;
			// A holder can only come from the cache when the request does not ignore it, which the
			// cache-hit branch below relies on.
			if( ! jsonRequest.isIgnoreCache() ){
				holder = searchResultCache.findCachedSuperSetResult(searchQuery);
				if(holder != null){
					searchResultsPopulationComplete = SearchEngineUtil.isSearchCompleted(holder.getShardResults());
					// Compares the holder's creation date with the shard's changes inside the
					// query's time range.
					if(  hasShardChangedForQueryTimeRange(holder.getCreationDate(), shard , searchQuery) ){
						
					      // A stale entry is dropped only if its search has finished and the
					      // request asks for the check; an entry still being filled is kept even
					      // when the shard changed.
					      if( searchResultsPopulationComplete && searchQuery.isCheckForStaleCacheEntry() )
							    holder = null;
					}
				}
			}
			
			ShardResultData shardResultData = null;
			if(holder == null ){
				// The cache decides, per search instance id, whether another search may start; if
				// not, no search runs and the response reports overload.
				if( checkIfNewSearchIsPossible( searchQuery.getSearchInstanceId() ) ){
					shardResultData = shardDataRetriever.doSearch(searchQuery);
					searchSubmittedForProcessing = true;
					// The shard change tracker is not advanced for queries that are part of log
					// data retrieval.
					if( ! jsonRequest.isQueryPartOfLogDataRetrieval() )
					    shard.getShardChangeTracker().nextTimeStamp();
					holder = new ShardResultDataHolder(searchQuery);
					holder.addShardResult(shardResultData);
					// With ignoreCache the new holder is used for this response only and is not
					// stored.
					if( ! jsonRequest.isIgnoreCache() )
				        searchResultCache.put(searchQuery, holder);
				}else{
					searchEngineOverloaded = true;
					log.warn("Unable to search as the search engine is overloaded.");
				}
			}else{
				cacheHit = true;
				// Log data queries skip the resolution check and use the holder's first result.
				if( ! searchQuery.isPopuateLogData() ){
					shardResultData = holder.findShardResultData(searchQuery);
					
					// A cached result can only be served at its own resolution or coarser, e.g.
					// wanted 1000 and cached 60000 gives 60000.
					if( resolutionToStoreData < shardResultData.getDateBucketHolder().getResolution())
						resolutionToStoreData = shardResultData.getDateBucketHolder().getResolution();
					
					long resultBucketSize = shardResultData.getDateBucketHolder().getResultBucketSize(
					searchQuery.getNumberOfBarsOnChart() , searchQuery.getStartNumber(), searchQuery.getEndNumber(), (int) resolutionToStoreData);
					
					// No usable bucket size from a cached result whose resolution is above 1 means
					// the cached data cannot serve this range, so a fresh search replaces the
					// cache hit.
					if(resultBucketSize <= 0 && shardResultData.getDateBucketHolder().getResolution() > 1 ){
						cacheHit = false;
						log.info("Setting up the correct recommendedResolution for retrieving data can speed up retrieval");
						if( checkIfNewSearchIsPossible( searchQuery.getSearchInstanceId() ) ){
						    shardResultData = shardDataRetriever.doSearch(searchQuery);
						    searchSubmittedForProcessing = true;
						    if( ! jsonRequest.isQueryPartOfLogDataRetrieval() )
						        shard.getShardChangeTracker().nextTimeStamp();
						    // Takes the resolution back from the query after the search.
						    resolutionToStoreData = searchQuery.getResolutiontoStoreData();
						    holder.addShardResult(shardResultData);
						    // Storing without the ignoreCache check is consistent, since this
						    // branch is reached only with a holder found in the cache.
						    searchResultCache.put(searchQuery, holder);
						}else{
						    // Dropping the holder means no chart response is built below; only the
						    // flags are returned.
						    holder = null;
						    searchEngineOverloaded = true;
						}
					}
				}else{
					// Log data queries read the first result stored in the holder.
					shardResultData = holder.getShardResults().get(0);
				}
			}
			if(cacheHit){
				log.info("Cache HIT for request " + searchQuery + "\n" + holder.toString() );
			}
			
			if(holder != null ){
				// Checks every result in the holder, including one just added, so a new search
				// that has not finished yields only the flags response.
				boolean searchComplete = SearchEngineUtil.isSearchCompleted( holder.getShardResults() );

				if( searchComplete ){
				     // Passes the resolution from before date narrowing, matching the request
				     // dates that getJsonResponse uses for the chart.
				     jsonResponse = generateJsonResponse( searchQuery, resolutionPriorToDateOptimization , holder, 
							shardResultData, jsonRequest ,true);
				     jsonResponse.setSearchEngineOverloaded(false);
				     jsonResponse.setSearchSubmittedForProcessing(searchSubmittedForProcessing);
				     jsonResponse.setSearchComplete(true);
				     jsonResponse.setResultFromCache(cacheHit);
				     log.info("Search result complete. ResultCount:"+ jsonResponse.getChartDataShard().getResultCount() + "SearchQuery:" + searchQuery );
				}else{
					log.info("Search result not complete:" + searchQuery );
				}
			}
			
			// Reached when no search ran, the holder was dropped, or results are incomplete.
			if(jsonResponse == null){
				jsonResponse = new SearchShardResponseJson();
				jsonResponse.setSearchEngineOverloaded(searchEngineOverloaded);
				jsonResponse.setSearchSubmittedForProcessing(searchSubmittedForProcessing);
			}

			if(searchEngineOverloaded)
				log.warn("Search Engine overloaded flag is true");

			
		}else{
			// A null shard, whether not found or failed lookup, is always reported as deleted.
			jsonResponse = new SearchShardResponseJson();
			jsonResponse.setDeleted(true);
			// The query is built with a null shard only to serve as the cache key; its dates stay
			// as requested since narrowing needs a shard.
			SearchShardQuery searchQuery = getSearchShardQueryFromJson(jsonRequest , shard);
		    setStartAndEndDateForSearchShardQuery(jsonRequest, shard, searchQuery);
		    // A failed lookup may be temporary, so the cached result is removed only when the
		    // lookup returned no shard without error.
		    if( ! shardLookupFailed )
		        searchResultCache.remove(searchQuery);
		}
	    // Chart data exists only on a complete result, so the summary is logged just then.
	    if( jsonResponse.getChartDataShard() != null )
	    log.info("################### resultsPopulated:"+ jsonResponse.getChartDataShard().isAllDataPopulated() +" startDateD :"+ jsonRequest.getStartDateMillis() 
	     +" endDateMillisD:"+jsonRequest.getEndDateMillis()
	     +" interfal:"+(jsonRequest.getEndDateMillis()-jsonRequest.getStartDateMillis()) 
	     + " id:"+ jsonRequest.getSearchRequestIdentifier()
	    + " ResCount:"+ jsonResponse.getChartDataShard().getResultCount() + " cacheHit:" + cacheHit);
		
	    String jsonStr = gson.toJson(jsonResponse);
		
	    log.debug(jsonStr);
	    res.setContentType("javascript/json");

		try {
			// A write failure is only logged; the caller gets no exception.
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		}
		
	}

	/**
	 * Uses the query's possibly narrowed range, so changes outside the shard range are not
	 * counted.
	 */
	private boolean hasShardChangedForQueryTimeRange(long timeStamp,
			Shard shard, SearchShardQuery searchQuery) {
		long queryStartMillis = searchQuery.getStartNumber();
		long queryEndMillis = searchQuery.getEndNumber();
		
		return shard.getShardChangeTracker().hasShardChangedForTime( timeStamp, queryStartMillis, queryEndMillis);
	}

	/**
	 * A complete result also moves the query in the cache from the active list to the external
	 * cache.
	 */
	private SearchShardResponseJson generateJsonResponse(
			SearchShardQuery searchQuery , long resolutionInMilliseconds ,
			ShardResultDataHolder holder, ShardResultData shardResultData, 
			SearchShardRequestJson jsonRequest , boolean searchResultsPopulationComplete) {
		
		SearchShardResponseJson jsonResponse = getJsonResponse(shardResultData,
				searchQuery, resolutionInMilliseconds , jsonRequest );
		if(searchResultsPopulationComplete)
			searchResultCache.removeFromActiveListAndAddToExternalCache(searchQuery);
		
		jsonResponse.setSearchComplete(searchResultsPopulationComplete);
		
		return jsonResponse;
	}

	/**
	 * Commits the shard's index writer, unless the query is part of log data retrieval.
	 * @param jsonRequest
	 */
	public void commitShardBeforeNormalSearch( SearchShardRequestJson jsonRequest ){
		// Log data retrieval queries skip the commit.
		if( jsonRequest.isQueryPartOfLogDataRetrieval() ){
			log.debug("Not commiting index, log data retrieval");
			return;
		}
		
		try {
			log.debug("Commiting index for search query");
			// Look up the shard before committing its writer.
			searchEngineServerShardManager.getShard( 
	    			jsonRequest.getShardId() , jsonRequest.getSearchIndexId() , jsonRequest.getNamespace() );
			// Lookup or commit errors are logged and swallowed, so the search can go on with the
			// index as last committed.
			searchEngineServerShardManager.commitWriterForShard( 
					jsonRequest.getShardId() , jsonRequest.getSearchIndexId() , jsonRequest.getNamespace() );
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}
	}
	

	/**
	 * Internal helper method.
	 * Generate SearchShardResponseJson
	 * @param shardResultData
	 * @param searchQuery
	 * @param resolutionInMilliseconds
	 * @param jsonRequest
	 * @return
	 */
	private SearchShardResponseJson getJsonResponse(ShardResultData shardResultData, SearchShardQuery searchQuery, 
			long resolutionInMilliseconds , SearchShardRequestJson jsonRequest ){
		// Builds chart data over the request's original dates at the given resolution, cast to int
		// for the bucket holder.
		NumberBucketHolder dateBucketHolder = shardResultData.getDateBucketHolder();

		ChartDataShard chartData = dateBucketHolder.getDataForChart(searchQuery.getNumberOfBarsOnChart(), jsonRequest.getStartDateMillis(), jsonRequest.getEndDateMillis() , (int) resolutionInMilliseconds);
    	chartData.setAllDataPopulated( shardResultData.isDataPopulated() );
    	chartData.setInitialSearchForHitsComplete(shardResultData.isInitialSearchForHitsComplete());
    	// Times are derived from the result's timestamps, e.g. creation 1000, search start 1200,
    	// completion 1800 gives total 800 and search-and-populate 600.
    	chartData.setTotalSearchTimeInMillis( shardResultData.getPopulateDataCompletionTime() - shardResultData.getCreationTime() );
    	chartData.setSearchAndPopulateResultsTimeInMillis( shardResultData.getPopulateDataCompletionTime() 
    			- shardResultData.getSearchStartTime() );
    	
    	// Adds the current query's fields, not those of the cached query that produced the data.
    	chartData.getNumericFieldNames().addAll( searchQuery.getProperties() );
   
    	// Needed because a superset cache hit can hold its fields in a different order from this
    	// query.
    	adjustFieldPosition(shardResultData, searchQuery, chartData);
    	
    	// The current result data units are copied into a new list before being put on the chart.
    	List<ResultDataUnit> resultDataUnits = new ArrayList<ResultDataUnit>();
    	
    	resultDataUnits.addAll(shardResultData.getCurrentResultDataUnits());
    	
    	chartData.setResultDataUnitList( resultDataUnits );
    	
    	SearchShardResponseJson jsonResponse = new SearchShardResponseJson();
    	jsonResponse.setChartDataShard( chartData );
		return jsonResponse;
	}

	/**
	 * Reorganizes the position of the fields in the chart data nodes so that they follow
	 * the field order of the query rather than the field order of the cached query.
	 * @param shardResultData
	 * @param searchQuery
	 * @param chartData
	 */
	public void adjustFieldPosition( ShardResultData shardResultData ,
			SearchShardQuery searchQuery, ChartDataShard chartData){
		
		// Fields of the query the cached result was built for, compared with the current query's
		// fields to map node values into the current order.
		List<String> fieldsFromCache = shardResultData.getSearchQuery().getProperties();
		List<String> fieldsFromQuery = searchQuery.getProperties();
		List<ChartDataNode> chartDataNodeList = chartData.getChartDataNodeList();
		IndexUtil.adjustChartDataNodeFields(fieldsFromCache, fieldsFromQuery, chartDataNodeList);
		
	}
	
	/**
	 * @param jsonRequest
	 * @param shard
	 * @return
	 */
	private SearchShardQuery getSearchShardQueryFromJson(
			SearchShardRequestJson jsonRequest , Shard shard) {
		// Start and end are set from the request here and may be narrowed later by
		// setStartAndEndDateForSearchShardQuery.
		SearchShardQuery query = new SearchShardQuery();
		query.setTruncateResultDataCharNum( jsonRequest.getTruncateResultDataCharNum() );
		query.setEndNumber(jsonRequest.getEndDateMillis());
		query.setStartNumber(jsonRequest.getStartDateMillis());
		// The shard id is used as the query's index id.
		query.setIndexId( jsonRequest.getShardId() );
		query.setReverseOrder( jsonRequest.isReverseOrder() );
		query.setSearchTerm( jsonRequest.getSearchTerm() );
		query.setSessionId( jsonRequest.getSessionId() );
		query.getConstraints().addAll( jsonRequest.getConstraints() );
		query.setLogDataStartNumer( jsonRequest.getLogDataStartNumer() );
		query.setPopuateLogData( jsonRequest.isPopuateLogData() );
		query.setPopuateLogDataContent( jsonRequest.isPopuateLogDataContent() );
		query.setCheckForStaleCacheEntry(jsonRequest.isCheckForStaleCacheEntry());
		query.setNumberOfBarsOnChart( jsonRequest.getNumberOfBarsOnChart() );
		query.setNumLogEntries(jsonRequest.getNumLogEntries());
		query.setDoSynchronousSearch(jsonRequest.isDoSynchronousSearch());
		// A null shard passes a null main disk to the index file name lookup, so this also works
		// for deleted shards.
		String indexName = searchEngineServerShardManager.getIndexFileName(jsonRequest.getNamespace(),
				 jsonRequest.getShardId(), shard != null ? shard.getIndexMainDisk() : null );
		query.setIndexFileName(indexName);
		query.setEnableResolutionOne(jsonRequest.isEnableOneMillisecondResolution());
		query.setThrottleSearchResultPopulation(jsonRequest.getThrottleSearchResultPopulation());
		query.setProperties(jsonRequest.getProperties());
		query.setSearchInstanceId(jsonRequest.getSearchInstanceId());
		return query;
	}
	

	/**
	 * This method changes the start and end date , for the shard query. This in turn can affect the resolution the search engine decides 
	 * to do the search. If the requested start or end date falls outside the shard start and end date, the optimization is enabled and
	 * the shard has not been modified in the last 10 seconds, the query is limited to the shard start and end date.
	 * @param jsonRequest
	 * @param shard
	 * @param query
	 */
	public void setStartAndEndDateForSearchShardQuery(
			SearchShardRequestJson jsonRequest, Shard shard,
			SearchShardQuery query) {
		boolean optimized = false;
		
		// Each bound is narrowed on its own, e.g. requested end 5000, shard end 4000, last change
		// 20 seconds ago gives end 4001; a change 5 seconds ago keeps 5000.
		if( shard != null && jsonRequest.getEndDateMillis() > shard.getEndNum() && shardStartEndDatesOptimization && 
				( System.currentTimeMillis() - shard.getLastModificationTime()) > 10000 ){
			optimized = true;
			query.setEndNumber( shard.getEndNum() + 1 );
		}else{
		    query.setEndNumber(jsonRequest.getEndDateMillis());		
		}
		
		// Requested start 100 with shard start 1000 becomes 1000 under the same 10-second rule.
		if( shard != null && jsonRequest.getStartDateMillis() < shard.getStartNum() && shardStartEndDatesOptimization
				 && ( System.currentTimeMillis() - shard.getLastModificationTime()) > 10000){
			optimized = true;
			query.setStartNumber( shard.getStartNum() );
		}else{
		    query.setStartNumber(jsonRequest.getStartDateMillis());		
		}
		// optimized is set when either bound was narrowed.
		if( optimized ){
			log.info("Optimized query:" + query +"\nOriginalStart:" + jsonRequest.getStartDateMillis()+
					" OriginalEnd:" + jsonRequest.getEndDateMillis() );
		}
	}
	
	/**
	 * Capacity is decided by the cache for the given search instance id.
	 */
	public boolean checkIfNewSearchIsPossible(String searchInstanceId){
		if( searchResultCache.checkIfNewSearchIsPossible( searchInstanceId ) ){
	    	return true;
	    }
		return false;
	}

	/**
	 * Returns the instance built in the static block, typed as the base handler.
	 */
	public static SearchEngineRequestHandler getInstance() {
		return handler;
	}
	
	public SearchResultStatusAwareCache getSearchResultCache(){
		return this.searchResultCache;
	}

	/**
	 * Shutdown is forwarded to the result cache.
	 */
	public void shutDown() {
		searchResultCache.shutDown();
	}

}
