/*
 * Carries one search request to SearchEngineManager. doSearch reads the index name, term, date
 * range, session id and resolution settings to build the result container, then uses the
 * synchronous flag to choose between running the search inline and submitting it to the search
 * pool. notifySearchTaskCompletion later copies the throttle, log data, paging, truncation and
 * properties settings onto the task that fills in the results. Every field is a plain mutable
 * property with no validation.
 */
package com.garnelin.data.engine;

import com.garnelin.data.input.SearchConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Query given to a search engine manager to fetch results
 *
 */
public class SearchEngineQuery {

	private long endDateMillis;
	private String indexName;
	/**
	 * Starts as an empty list so callers can read it without a null check, but setConstraints may
	 * still replace it with null.
	 */
	private List<SearchConstraint> constraints = new ArrayList<SearchConstraint>();
	/**
	 * Handed to the results task as the number of log data characters to fetch; zero is the
	 * default.
	 */
	private int truncateResultDataCharNum = 0;
	/**
	 * Either this flag or the configuration's chart-data flag makes SearchEngineManager run both
	 * the search and the result population on the calling thread instead of the pools.
	 */
	private boolean doSynchronousSearch;
	private long throttleSearchResultPopulation;
	private boolean popuateLogData;
	private boolean popuateLogDataContent;
	private long logDataStartNumer;
	private long numLogEntries;
	private boolean enableOneMillisecondResolution;
	/**
	 * doSearch narrows this to int for ShardResultData, so values beyond the int range wrap.
	 */
	private long resolutiontoStoreData;//what resolution will you use to lookup entry
	/**
	 * Left null unless set, and handed unchanged to the results task.
	 */
	private List<String> properties;

	public long getThrottleSearchResultPopulation() {
		return throttleSearchResultPopulation;
	}

	public void setThrottleSearchResultPopulation(long throttleSearchResultPopulation) {
		this.throttleSearchResultPopulation = throttleSearchResultPopulation;
	}

	private boolean reverseOrder;
	/**
	 * When this is null, doSearch returns null without starting any task.
	 */
	private String sessionId;
	private long startDateMillis;
	private String term;

	public long getEndDateMillis() {
		return endDateMillis;
	}

	public String getIndexName() {
		return indexName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getStartDateMillis() {
		return startDateMillis;
	}

	public String getTerm() {
		return term;
	}

	public boolean isReverseOrder() {
		return reverseOrder;
	}

	public void setEndDateMillis(long endDateMillis) {
		this.endDateMillis = endDateMillis;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public void setReverseOrder(boolean reverseOrder) {
		this.reverseOrder = reverseOrder;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStartDateMillis(long startDateMillis) {
		this.startDateMillis = startDateMillis;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	/**
	 * New queries default to reverse ordering.
	 */
	public SearchEngineQuery() {
		reverseOrder = true;
	}

	public boolean isPopuateLogData() {
		return popuateLogData;
	}

	public void setPopuateLogData(boolean popuateLogData) {
		this.popuateLogData = popuateLogData;
	}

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

	public boolean isEnableOneMillisecondResolution() {
		return enableOneMillisecondResolution;
	}

	public void setEnableOneMillisecondResolution(boolean enableOneMillisecondResolution) {
		this.enableOneMillisecondResolution = enableOneMillisecondResolution;
	}

	public long getResolutiontoStoreData() {
		return resolutiontoStoreData;
	}

	public void setResolutiontoStoreData(long resolutionToLookup) {
		this.resolutiontoStoreData = resolutionToLookup;
	}

	public List<String> getProperties() {
		return properties;
	}

	public void setProperties(List<String> properties) {
		this.properties = properties;
	}

	public boolean isDoSynchronousSearch() {
		return doSynchronousSearch;
	}

	public void setDoSynchronousSearch(boolean doSynchronousSearch) {
		this.doSynchronousSearch = doSynchronousSearch;
	}

	public int getTruncateResultDataCharNum() {
		return truncateResultDataCharNum;
	}

	public void setTruncateResultDataCharNum(int truncateResultDataCharNum) {
		this.truncateResultDataCharNum = truncateResultDataCharNum;
	}

	public boolean isPopuateLogDataContent() {
		return popuateLogDataContent;
	}

	public void setPopuateLogDataContent(boolean popuateLogDataContent) {
		this.popuateLogDataContent = popuateLogDataContent;
	}

	public List<SearchConstraint> getConstraints() {
		return constraints;
	}

	public void setConstraints(List<SearchConstraint> constraints) {
		this.constraints = constraints;
	}
}
