/*
 * Reports the outcome of a shard search as a mutable bean extending SearchEngineResponseJson. It
 * holds the chart data computed for the shard, the shard's description as a ShardJson, and flags
 * for completion, submission for processing, engine overload, cache origin and deletion. Every
 * flag defaults to false and both object fields to null until set.
 */
package com.garnelin.data.shard.client.json;

import com.garnelin.data.output.chart.ChartDataShard;

public class SearchShardResponseJson extends SearchEngineResponseJson {
    
    private ChartDataShard chartDataShard;
    private ShardJson shard;
    /**
     * The flags are independent booleans, and nothing here keeps one consistent with another.
     */
    private boolean searchComplete;
    private boolean searchSubmittedForProcessing;
    private boolean searchEngineOverloaded;
    private boolean resultFromCache;
    private boolean deleted;


	public ChartDataShard getChartDataShard() {
		return chartDataShard;
	}

	public void setChartDataShard(ChartDataShard chartDataShard) {
		this.chartDataShard = chartDataShard;
	}

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


	public ShardJson getShard() {
        return shard;
    }

    public void setShard(ShardJson shard) {
        this.shard = shard;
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

    public void setSearchSubmittedForProcessing(boolean submittedForProcessing) {
        this.searchSubmittedForProcessing = submittedForProcessing;
    }

    public boolean isResultFromCache() {
        return resultFromCache;
    }

    public void setResultFromCache(boolean resultFromCache) {
        this.resultFromCache = resultFromCache;
    }

    /**
     * Formats all seven fields in declaration order. The object fields go through their own
     * toString, and String.format prints a null field as the text null.
     */
    @Override
    public String toString() {
        return String
                .format("SearchShardResponseJson [chartDataShard=%s, shard=%s, searchComplete=%s, searchSubmittedForProcessing=%s, searchEngineOverloaded=%s, resultFromCache=%s, deleted=%s]",
                        chartDataShard, shard, searchComplete, searchSubmittedForProcessing, searchEngineOverloaded,
                        resultFromCache, deleted);
    }





}
