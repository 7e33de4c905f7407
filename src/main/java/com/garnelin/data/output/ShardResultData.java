/*
 * Holds one shard's search results: the query window, the engine's native hit object until it is
 * consumed, a NumberBucketHolder histogram keyed by hit date, and the ResultDataUnits kept for the
 * current page. PopulateResultsTask reads the native object, fills the buckets and units, then
 * clears the native object and sets dataPopulated. Slot 0 of the bucket holder counts hits, while
 * higher slots carry numeric property values. Memory use is estimated from the buckets, the stored
 * units and a separately reported native-result size.
 */
package com.garnelin.data.output;

import com.garnelin.data.input.SearchShardQuery;
import com.garnelin.data.util.Configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds the search results that is going to be returned back to the client.
 * Contains the list of ResultDataUnit objects alongwith other summary information like
 * searchTerm, date range.
 * 
 *
 */
public class ShardResultData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by PopulateResultsTask once the native hits have been consumed, even when that ended in
	 * an exception.
	 */
	private boolean dataPopulated;

	private String sessionId;

	private String indexName;

	private SearchShardQuery searchQuery;

	private long startDateMillis;

	private long endDateMillis;

	private NumberBucketHolder dateBucketHolder;

	private String searchTerm;

	/**
	 * Counts only hits added to slot 0, so property values in other slots do not inflate it.
	 */
	private long numberOfResultsAdded;

	private long totalResultCount;

	private List<ResultDataUnit> currentResultDataUnits = new ArrayList<ResultDataUnit>();

	/**
	 * Expected to be a TopDocs by PopulateResultsTask, which sets it to null after reading it.
	 */
	private Object nativeResultObject;

	private long searchStartTime;

	private long populateDataCompletionTime;

	private int pageSize;

	/**
	 * Reported from outside and added unchanged to the memory estimate.
	 */
	private long memoryUsedByNativeResults;
	
	private boolean initialSearchForHitsComplete;
	
	private long creationTime = System.currentTimeMillis();

	/**
	 * Total number of result may be larger than pagesize. One page worth of
	 * results should be in currentResultData.
	 * 
	 * @param searchTerm
	 * @param indexName
	 * @param startDateInMillis
	 * @param endDateInMillis
	 * @param sessionId
	 */
	public ShardResultData(String searchTerm, String indexName,
			long startDateInMillis, long endDateInMillis, String sessionId) {
		// A resolution of -1 tells the next constructor to use the configured default;
		// one-millisecond resolution stays off.
		this(searchTerm, indexName, startDateInMillis, endDateInMillis,
				sessionId, -1, false);
	}

	public ShardResultData(String searchTerm, String indexName,
			long startDateInMillis, long endDateInMillis, String sessionId,
			int resolutionInMillisecond, boolean oneMillisecondResolutionEnabeld) {
		Configuration configuration = Configuration.getInstance();
		// Only the exact value -1 falls back to the configuration; any other value is used as
		// given.
		if (resolutionInMillisecond == -1) {
			resolutionInMillisecond = configuration.getResolutionInMilliseconds();
		}
		this.searchTerm = searchTerm;
		this.startDateMillis = startDateInMillis;
		this.endDateMillis = endDateInMillis;
		this.sessionId = sessionId;
		this.indexName = indexName;
		this.dateBucketHolder = new NumberBucketHolder(
				resolutionInMillisecond,
				10000);
		this.dateBucketHolder.setResolutionOneEnabled(oneMillisecondResolutionEnabeld);
		// Read once at construction, so later configuration changes do not affect this instance.
		pageSize = Integer.valueOf(configuration.getLogDataPageSize());
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Adds a count of 1.0 to slot 0 at the unit's date and increments the hit count.
	 */
	public void addToDateBucketHolder(ResultDataUnit unit) {
		numberOfResultsAdded++;
		dateBucketHolder.add(unit.getDateInMillis(), 1.0, 0);
	}

	/**
	 * Adds the value to slot dataNum at the unit's date; only slot 0 bumps the count, so adding a
	 * value of 3.5 to slot 2 leaves numberOfResultsAdded unchanged.
	 */
	public void addToDateBucketHolder(ResultDataUnit unit, double value,
			int dataNum) {
		if(dataNum == 0) {
			numberOfResultsAdded++;	
		}
		dateBucketHolder.add(unit.getDateInMillis(), value, dataNum);
	}

	public final NumberBucketHolder getDateBucketHolder() {
		return dateBucketHolder;
	}

	public final long getEndDateMillis() {
		return endDateMillis;
	}

	public final Object getNativeResultObject() {
		return nativeResultObject;
	}

	public SearchShardQuery getSearchQuery() {
		return searchQuery;
	}

	public final String getSearchTerm() {
		return searchTerm;
	}

	public final long getStartDateMillis() {
		return startDateMillis;
	}

	public final long getTotalResultCount() {
		return totalResultCount;
	}

	public final boolean isDataPopulated() {
		return dataPopulated;
	}

	public final void setDataPopulated(boolean dataPopulated) {
		this.dataPopulated = dataPopulated;
	}

	public final void setNativeResultObject(Object nativeResultObject) {
		this.nativeResultObject = nativeResultObject;
	}

	public void setSearchQuery(SearchShardQuery searchQuery) {
		this.searchQuery = searchQuery;
	}

	public void setTotalResultCount(long totalResultCount) {
		this.totalResultCount = totalResultCount;
	}

	/**
	 * Appends in call order; PopulateResultsTask calls it in rank order within the requested
	 * window.
	 */
	public void storeResultDataUnit(ResultDataUnit unit) {
		currentResultDataUnits.add(unit);
	}

	public List<ResultDataUnit> getCurrentResultDataUnits() {
		return currentResultDataUnits;
	}

	public void setCurrentResultDataUnits(
			List<ResultDataUnit> currentResultDataUnits) {
		this.currentResultDataUnits = currentResultDataUnits;
	}

	public boolean isInitialSearchForHitsComplete() {
		return initialSearchForHitsComplete;
	}

	public void setInitialSearchForHitsComplete(boolean initialSearchForHitsComplete) {
		this.initialSearchForHitsComplete = initialSearchForHitsComplete;
	}
	
	/**
	 * Worked case: 50 stored units add 100000 bytes, on top of the bucket holder's own estimate
	 * and the reported native size; a null unit list contributes nothing.
	 */
	public long getEstimateOfTotalMemoryUsed(){
		long totalMemoryUsed = 0;
		totalMemoryUsed += dateBucketHolder.getEstimateOfMemoryUsed();
		if (currentResultDataUnits != null) {
			// 2000 bytes estimation for a result data unit.
			totalMemoryUsed += 2000 * currentResultDataUnits.size();
		}
		// memory held by the native results, which are converted 
		// into currentResultDataUnits. 
		totalMemoryUsed += memoryUsedByNativeResults;
		return totalMemoryUsed;
	}

	public long getMemoryUsedByNativeResults() {
		return memoryUsedByNativeResults;
	}

	public void setMemoryUsedByNativeResults(long memoryUsedByNativeResults) {
		this.memoryUsedByNativeResults = memoryUsedByNativeResults;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public long getPopulateDataCompletionTime() {
		return populateDataCompletionTime;
	}

	public void setPopulateDataCompletionTime(long populateDataCompletionTime) {
		this.populateDataCompletionTime = populateDataCompletionTime;
	}

	public long getSearchStartTime() {
		return searchStartTime;
	}

	public void setSearchStartTime(long searchStartTime) {
		this.searchStartTime = searchStartTime;
	}
}
