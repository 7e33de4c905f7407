/*
 * Carries the parameters of a search against one shard as a mutable bean, on top of what
 * SearchEngineRequestJson carries. These are a time window in milliseconds, shard, index,
 * namespace, session and request identifiers, a search term with lists of constraints and
 * properties, and flags and counts for caching, ordering, chart bars, log data paging and result
 * truncation. Every member is a plain field accessor with no logic, so an instance is built with
 * the no-argument constructor and its setters can be called in any order.
 */
package com.garnelin.data.shard.client.json;

import com.garnelin.data.input.SearchConstraint;

import java.util.ArrayList;
import java.util.List;

public class SearchShardRequestJson extends SearchEngineRequestJson { 
    
    /**
     * Both window bounds are plain longs that default to 0, and no code here checks one against
     * the other.
     */
    private long startDateMillis;
    private long endDateMillis;
    private String shardId;
    private boolean reverseOrder;
    private String searchTerm;
    private String sessionId;
    private String namespace;
    /**
     * Starts as an empty list, not null, so getConstraints returns an empty list on a fresh
     * instance. setConstraints replaces the reference and accepts null, after which getConstraints
     * returns null.
     */
    private List<SearchConstraint> constraints = new ArrayList<SearchConstraint>();
    /**
     * Defaults to 0 and is only stored and returned here.
     */
    private long throttleSearchResultPopulation;
    public long getThrottleSearchResultPopulation() {
        return throttleSearchResultPopulation;
    }

    public void setThrottleSearchResultPopulation(long throttleSearchResultPopulation) {
        this.throttleSearchResultPopulation = throttleSearchResultPopulation;
    }

    private boolean queryPartOfLogDataRetrieval; 
    
    private boolean doSynchronousSearch;
    /**
     * These three defaults differ from Java's zero values: truncateResultDataCharNum is 0,
     * numberOfBarsOnChart is -1 and checkForStaleCacheEntry is true. An unset request carries
     * these values unless a setter overrides them.
     */
    private int truncateResultDataCharNum = 0;
    private int numberOfBarsOnChart = -1;
    private boolean checkForStaleCacheEntry = true;
    private boolean popuateLogData;
    public boolean isPopuateLogData() {
        return popuateLogData;
    }

    public void setPopuateLogData(boolean popuateLogData) {
        this.popuateLogData = popuateLogData;
    }

    private boolean popuateLogDataContent;
    /**
     * Paging pair for log data, a start number and a count, both 0 until set.
     */
    private long logDataStartNumer;
    private long numLogEntries;
    private boolean enableOneMillisecondResolution;

    public long getLogDataStartNumer() {
        return logDataStartNumer;
    }

    public void setLogDataStartNumer(long logDataStartNumer) {
        this.logDataStartNumer = logDataStartNumer;
    }

    public long getNumLogEntries() {
        return numLogEntries;
    }

    public void setNumLogEntries(long numLogEntries) {
        this.numLogEntries = numLogEntries;
    }



    private String searchInstanceId;
    private String searchRequestIdentifier;
    private boolean ignoreCache;
    
    private String searchIndexId;

    public String getSearchIndexId() {
        return searchIndexId;
    }

    public void setSearchIndexId(String searchIndexId) {
        this.searchIndexId = searchIndexId;
    }

    /**
     * Like constraints, this list starts empty rather than null, and setProperties can replace it
     * with any list, including null.
     */
    private List<String> properties = new ArrayList<String>();
    
    public String getSearchInstanceId() {
        return searchInstanceId;
    }

    public void setSearchInstanceId(String searchInstanceId) {
        this.searchInstanceId = searchInstanceId;
    }

    public boolean isIgnoreCache() {
        return ignoreCache;
    }

    public void setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this request's properties.
     */
    public List<String> getProperties() {
        return properties;
    }

    public void setProperties(List<String> properties) {
        this.properties = properties;
    }


    /**
     * Leaves every field at its declared default: false, 0 or null, except the initialized lists
     * and the three defaults noted above.
     */
    public SearchShardRequestJson() {
    }

    
    public long getStartDateMillis() {
        return startDateMillis;
    }
    public void setStartDateMillis(long startDateMillis) {
        this.startDateMillis = startDateMillis;
    }
    public long getEndDateMillis() {
        return endDateMillis;
    }
    public void setEndDateMillis(long endDateMillis) {
        this.endDateMillis = endDateMillis;
    }
    public String getShardId() {
        return shardId;
    }
    public void setShardId(String shardId) {
        this.shardId = shardId;
    }
    /**
     * Defaults to false until set.
     */
    public boolean isReverseOrder() {
        return reverseOrder;
    }
    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }
    public String getSearchTerm() {
        return searchTerm;
    }
    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public boolean isEnableOneMillisecondResolution() {
        return enableOneMillisecondResolution;
    }

    public void setEnableOneMillisecondResolution(boolean enableOneMillisecondResolution) {
        this.enableOneMillisecondResolution = enableOneMillisecondResolution;
    }

    public boolean isQueryPartOfLogDataRetrieval() {
        return queryPartOfLogDataRetrieval;
    }

    public void setQueryPartOfLogDataRetrieval(boolean queryPartOfLogDataRetrieval) {
        this.queryPartOfLogDataRetrieval = queryPartOfLogDataRetrieval;
    }

    /**
     * determines if the search will be done synchronously or asynchronously
     */
    public boolean isDoSynchronousSearch() {
        return doSynchronousSearch;
    }

    public void setDoSynchronousSearch(boolean doSynchronousSearch) {
        this.doSynchronousSearch = doSynchronousSearch;
    }

    public int getNumberOfBarsOnChart() {
        return numberOfBarsOnChart;
    }

    public void setNumberOfBarsOnChart(int numberOfBarsOnChart) {
        this.numberOfBarsOnChart = numberOfBarsOnChart;
    }

    public boolean isCheckForStaleCacheEntry() {
        return checkForStaleCacheEntry;
    }

    public void setCheckForStaleCacheEntry(boolean checkForStaleCacheEntry) {
        this.checkForStaleCacheEntry = checkForStaleCacheEntry;
    }

    public String getSearchRequestIdentifier() {
        return searchRequestIdentifier;
    }

    public void setSearchRequestIdentifier(String searchRequestIdentifier) {
        this.searchRequestIdentifier = searchRequestIdentifier;
    }

    public int getTruncateResultDataCharNum() {
        return truncateResultDataCharNum;
    }

    /**
     * The parameter has a different name, but the value is stored in truncateResultDataCharNum.
     */
    public void setTruncateResultDataCharNum(int numResultDataCharNum) {
        this.truncateResultDataCharNum = numResultDataCharNum;
    }
    
    public boolean isPopuateLogDataContent() {
        return popuateLogDataContent;
    }

    public void setPopuateLogDataContent(boolean popuateLogDataContent) {
        this.popuateLogDataContent = popuateLogDataContent;
    }

    /**
     * Returns the stored list itself, so changes made through the result are seen by anything else
     * holding this request.
     */
    public List<SearchConstraint> getConstraints() {
        return constraints;
    }

    public void setConstraints(List<SearchConstraint> constraints) {
        this.constraints = constraints;
    }

}
