/*
 * Keeps one lazily created instance that turns a SearchShardQuery into a SearchEngineQuery and
 * runs it through the SearchEngineManager. The returned ShardResultData is stamped with the
 * originating query, which later code such as PopulateResultsTask.getTaskId reads.
 */
package com.garnelin.data.output;

import com.garnelin.data.engine.SearchEngineManager;
import com.garnelin.data.engine.SearchEngineQuery;
import com.garnelin.data.input.SearchShardQuery;

import org.apache.log4j.Logger;

/**
 * Recieves request for data of interest and queries the indexes to get the results and builds the response data 
 * for requested period of time.
 *
 */
public class ShardDataRetriever {
	
	static Logger log = Logger.getLogger(ShardDataRetriever.class);
	
	private static ShardDataRetriever dataRetriever;
	
	/**
	 * Obtained once when the single instance is constructed.
	 */
	private SearchEngineManager engineManager;
	
	private ShardDataRetriever(){
		engineManager = SearchEngineManager.getSearchEngineManager();
	}
	
	/**
	 * Copies the query field by field; constraints are appended to the new query's own list, and
	 * the query's start and end numbers become the engine's start and end dates in milliseconds.
	 */
	public static SearchEngineQuery getSearchEngineQuery(SearchShardQuery searchQuery){
		SearchEngineQuery searchEngineQuery = new SearchEngineQuery();
		searchEngineQuery.getConstraints().addAll(searchQuery.getConstraints());
		searchEngineQuery.setTruncateResultDataCharNum(searchQuery.getTruncateResultDataCharNum());
		searchEngineQuery.setTerm(searchQuery.getSearchTerm());
		searchEngineQuery.setEndDateMillis(searchQuery.getEndNumber());
		searchEngineQuery.setStartDateMillis(searchQuery.getStartNumber());
		searchEngineQuery.setSessionId(searchQuery.getSessionId());
		searchEngineQuery.setIndexName(searchQuery.getIndexFileName());
		searchEngineQuery.setReverseOrder(searchQuery.isReverseOrder());
		searchEngineQuery.setLogDataStartNumer(searchQuery.getLogDataStartNumber());
		searchEngineQuery.setNumLogEntries(searchQuery.getNumLogEntries());
		searchEngineQuery.setPopuateLogData(searchQuery.isPopuateLogData());
		searchEngineQuery.setPopuateLogDataContent(searchQuery.isPopuateLogDataContent());
		searchEngineQuery.setEnableOneMillisecondResolution(searchQuery.isEnableResolutionOne());
		searchEngineQuery.setThrottleSearchResultPopulation(searchQuery.getThrottleSearchResultPopulation());
		searchEngineQuery.setResolutiontoStoreData(searchQuery.getResolutiontoStoreData());
		searchEngineQuery.setProperties(searchQuery.getProperties());
		searchEngineQuery.setDoSynchronousSearch(searchQuery.isDoSynchronousSearch());
		return searchEngineQuery;
	}
	
	
	/**
	 * A null result from the engine is returned as is without a query attached; the elapsed search
	 * time is logged in both cases.
	 */
	public ShardResultData doSearch(SearchShardQuery searchQuery){
		log.info(searchQuery);
		long startTime = System.currentTimeMillis();
		SearchEngineQuery searchEngineQuery = getSearchEngineQuery(searchQuery);
		ShardResultData data = engineManager.doSearch(searchEngineQuery);
		if (data != null) {
			data.setSearchQuery(searchQuery);
		}
		long endTime = System.currentTimeMillis();
		log.info("Time for Search: " + (endTime - startTime) + " milliseconds");
		return data;
	}
	
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static ShardDataRetriever getDataRetriever(){
		if(dataRetriever == null){
			dataRetriever = new ShardDataRetriever();
		}
		return dataRetriever;
	}

}
