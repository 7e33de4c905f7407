/*
 * Response to a shard search, carrying the chart data found plus flags for the outcome: whether
 * the search finished, came from cache, was queued for processing, hit an overloaded engine, or
 * found the shard deleted. Every flag starts false and the data null, so a fresh instance reports
 * nothing done until setters run.
 */
package com.garnelin.data.shard.client.response;

import com.garnelin.data.output.chart.ChartDataShard;

public class SearchShardResponse extends SearchEngineResponse{

	/**
	 * Package-private, unlike the flags, so code in this package can set it without the setter.
	 */
	ChartDataShard chardDataShard;
	private boolean deleted;
	private boolean searchComplete;
	private boolean resultFromCache;
	private boolean  searchSubmittedForProcessing;
	private boolean searchEngineOverloaded;
	
	public SearchShardResponse (){}
	
	public ChartDataShard getChardDataShard() {
		return chardDataShard;
	}

	public void setChardDataShard(ChartDataShard chardDataShard) {
		this.chardDataShard = chardDataShard;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isSearchEngineOverloaded() {
		return searchEngineOverloaded;
	}

	public void setSearchEngineOverloaded(boolean searchEngineOverloaded) {
		this.searchEngineOverloaded = searchEngineOverloaded;
	}

	public boolean isSearchComplete() {
		return searchComplete;
	}

	public void setSearchComplete(boolean searchComplete) {
		this.searchComplete = searchComplete;
	}

	public boolean isSearchSubmittedForProcessing() {
		return searchSubmittedForProcessing;
	}

	public void setSearchSubmittedForProcessing(boolean searchSubmittedForProcessing) {
		this.searchSubmittedForProcessing = searchSubmittedForProcessing;
	}

	public boolean isResultFromCache() {
		return resultFromCache;
	}

	public void setResultFromCache(boolean resultFromCache) {
		this.resultFromCache = resultFromCache;
	}
	
}
