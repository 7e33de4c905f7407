/*
 * Holds one session's search results, both as a date histogram and as numbered result units served
 * in fixed-size pages. The constructor reads the bucket resolution and the page size from
 * Configuration. addToDateBucketHolder counts each result's date into the NumberBucketHolder.
 * storeResultDataUnit keys units by result number and records a page once its first result
 * arrives. getResultDataUnitForPage rebuilds a page from those keys, and returns null until that
 * page's first result has been stored.
 */
package com.garnelin.data.output;

import com.garnelin.data.input.SearchShardQuery;
import com.garnelin.data.util.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MergedResultData {
	static Logger log = Logger.getLogger(MergedResultData.class);
	private Configuration configuration = Configuration.getInstance();
	private boolean dataPopulated;
	private String sessionId;
	private String indexName;
	private SearchShardQuery searchQuery;
	private NumberBucketHolder dateBucketHolder;
	private String searchTerm;
	private long startDateMillis;
	private long endDateMillis;
	private long totalResultCount;
	private long numberOfResultsAdded;
	private Map<Long, ResultDataUnit> currentResultDataUnits = new HashMap<Long, ResultDataUnit>();
	private Object nativeResultObject; // this could depend on the data store
	private int pageSize;
	private List pageNumberList = new ArrayList();

	public MergedResultData(String searchTerm, String indexName, long startDate, long endDate, String sessionId) {
		this.searchTerm = searchTerm;
		this.startDateMillis = startDate;
		this.endDateMillis = endDate;
		this.sessionId = sessionId;
		this.indexName = indexName;
		// Buckets use the configured resolution, with 10000 slots per range bucket.
		this.dateBucketHolder = new NumberBucketHolder(configuration.getResolutionInMilliseconds(), 10000);
		
		this.pageSize = Integer.valueOf(configuration.getLogDataPageSize());
	}
	
	public int getPageSize() {
		return pageSize;
	}

	public void addToDateBucketHolder(ResultDataUnit resultDataUnit) {
		numberOfResultsAdded++;
		log.debug(numberOfResultsAdded + " " + resultDataUnit);
		// Adds a count of 1 under data number 0 at the result's date, so the chart shows results
		// per time slot.
		dateBucketHolder.add(resultDataUnit.getDateInMillis(), 1, 0);
	}

	public final Map<Long, ResultDataUnit> getCurrentResultDataUnits() {
		return currentResultDataUnits;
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

	/**
	 * page number starts with 0 
	 * @throws PageOutOfRangeException
	 */
	public List<ResultDataUnit> getResultDataUnitForPage(long pageNumber) throws PageOutOfRangeException {
		// Uses integer division: with 45 results and a page size of 20, pages 0 to 2 are allowed,
		// and page 3 throws.
		if (pageNumber > totalResultCount/pageSize) // total count of pages
			throw new PageOutOfRangeException();
		
		// The list holds the Long page numbers that storeResultDataUnit recorded, and pageNumber
		// is boxed the same way so contains can match them.
		if (pageNumberList.contains(pageNumber)) {
			int startIndex = (int) (pageNumber * pageSize);
			List<ResultDataUnit> resultDataUnitList = new ArrayList<ResultDataUnit>();

			// Page 1 with a size of 20 reads keys 20 to 39, and missing keys are skipped, so a
			// partial page comes back shorter.
			for (int n=startIndex;n<startIndex + pageSize; n++) {
				if (currentResultDataUnits.containsKey(Long.valueOf(n)))
					resultDataUnitList.add(currentResultDataUnits.get(Long.valueOf(n)));
			}
			
			return resultDataUnitList;
		} else
			return null;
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

	/**
	 * @return the dataPopulated
	 */
	public final boolean isDataPopulated() {
		return dataPopulated;
	}

	/**
	 * @param dataPopulated the dataPopulated to set
	 */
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

	public void storeResultDataUnit(long resultNumber, ResultDataUnit resultDataUnit) {
		log.debug(resultDataUnit);
		currentResultDataUnits.put(resultNumber, resultDataUnit);
		
		// Only results whose number is a multiple of the page size record a page: numbers 0, 20
		// and 40 mark pages 0, 1 and 2.
		if (resultNumber % pageSize == 0)
			pageNumberList.add(resultNumber/pageSize);

	}

}
