/*
 * Carries the parameters of one search: a parsed search string, a millisecond time window, the
 * target index, extra constraints, the chart x-axis type, and flags for result population and
 * caching. It serves as a CacheKey. equals and hashCode use the index id, the parsed search, the
 * exact window and the constraints, and equals also compares the x-axis type. isSameSearch ignores
 * the window, and isSubset builds on it to test whether another query's window lies inside this
 * one. clone copies the parsed string and each constraint, so that changing the clone leaves the
 * original untouched.
 */
package com.garnelin.data.input;

import com.garnelin.data.search.parser.ParsedSearchString;
import com.garnelin.data.searchoptions.http.XAxisDataType;
import com.garnelin.data.util.cache.CacheKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SearchQuery implements Serializable, CacheKey,Cloneable {

	static transient Logger log = Logger.getLogger(SearchShardQuery.class);
	private static final long serialVersionUID = 1L;
	private long startDateMillis;
	private long endDateMillis;
	private ParsedSearchString parsedObj;
	private String indexName;
	private String indexId;
	/**
	 * Starts as an empty list rather than null, so equals, hashCode and isSameSearch can call
	 * methods on it unless setConstraints is given null.
	 */
	private List<SearchConstraint> constraints = new ArrayList<>();
	private boolean queryPartOfLogDataRetrieval;
	/**
	 * Defaults to DATE and takes part in both equals and isSameSearch.
	 */
	private XAxisDataType xAxisDataType = XAxisDataType.DATE;
	private boolean reverseOrder = true;
	private String searchRequestIdentifier;
	private String sessionId;
	private String namespace;
	private boolean enableOneMillisecondResolution;

	public long getThrottleSearchResultPopulation() {
		return throttleSearchResultPopulation;
	}

	public void setThrottleSearchResultPopulation(long throttleSearchResultPopulation) {
		this.throttleSearchResultPopulation = throttleSearchResultPopulation;
	}

	private long throttleSearchResultPopulation;
	public boolean isCalculateSearchableLogEntryCount() {
		return calculateSearchableLogEntryCount;
	}

	public void setCalculateSearchableLogEntryCount(boolean calculateSearchableLogEntryCount) {
		this.calculateSearchableLogEntryCount = calculateSearchableLogEntryCount;
	}

	private boolean calculateSearchableLogEntryCount = false;

	private int numberOfBarsOnChart = -1;
	private boolean checkForStaleCacheEntry = true;

	private boolean popuateLogData;
	private boolean popuateLogDataContent;
	private int truncateResultDataCharNum = 0;

	private boolean doSynchronousSearch;
	private long logDataStartNumer;
	private long numLogEntries;

	/**
	 * indexId is left null here, and hashCode, equals and isSameSearch all dereference it, so
	 * setIndexId has to be called before the query is hashed or compared.
	 */
	public SearchQuery(ParsedSearchString parsedString, long startDateMillis, 
			long endDateMillis,String sessionId) {
		this.parsedObj = parsedString;
		this.startDateMillis = startDateMillis;
		this.endDateMillis = endDateMillis;
		this.sessionId = sessionId;
	}

	public long getEndDateMillis() {
		return endDateMillis;
	}

	public String getIndexId() {
		return indexId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getStartDateMillis() {
		return startDateMillis;
	}

	public boolean isReverseOrder() {
		return reverseOrder;
	}

	/**
	 * Casts obj without checking its type, and returns false for null. The date window is ignored.
	 * The x-axis type, the constraint list (order matters under List.equals), the parsed search
	 * and the index id must all match.
	 */
	public boolean isSameSearch(Object obj) {

		log.debug("comparing queries " + obj + " " + this);

		if (obj != null) {
			SearchQuery compareQueryObj = (SearchQuery) obj;
			if (!xAxisDataType.equals(compareQueryObj.xAxisDataType)) {
				return false;
			}
			if (!(constraints.equals(compareQueryObj.constraints))) {
				return false;
			}
			// The index id is compared ignoring case here, whereas equals compares it exactly, so
			// the other query's id must not be null.
			if (compareQueryObj.parsedObj.equals(this.parsedObj) && compareQueryObj.getIndexId().equalsIgnoreCase(getIndexId())) {

				return true;
			}

		}
		return false;
	}

	/**
	 * True only when obj is the same search and its window lies inside this query's window. For a
	 * window of 1000 to 5000 here, 2000 to 4000 qualifies, but 500 to 4000 does not because it
	 * starts earlier.
	 */
	public boolean isSubset(Object obj) {

		log.debug("comparing queries " + obj + " " + this);

		if (obj != null) {
			SearchQuery compareQueryObj = (SearchQuery) obj;
			if (this.isSameSearch(obj)) {
				if (compareQueryObj.startDateMillis >= this.startDateMillis) {
					// An end of 0 on this query is treated as open-ended, so with this window at
					// 1000 to 0, another query spanning 2000 to 9000 still counts as a subset.
					if (endDateMillis == 0) {
						log.debug("query is a subset");
						return true;
					} else if (compareQueryObj.endDateMillis <= this.endDateMillis) {

						log.debug("query is a subset");

						return true;
					}
				}

			}
		}
		return false;
	}

	public void setEndDateMillis(long endDateMillis) {
		this.endDateMillis = endDateMillis;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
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

	/**
	 * Sums the hashes of the index id, the constraints and, only when its original search string
	 * is non-null, the parsed search, plus the window. The x-axis type is left out, which still
	 * keeps equal queries on equal hashes.
	 */
	@Override
	public int hashCode() {
		int hashCode = this.indexId.hashCode();
		if (this.parsedObj.getOriginalSearchString() != null) {
			hashCode += this.parsedObj.hashCode();
		}

		hashCode += this.constraints.hashCode();
		// The long sum is cast to int and keeps only its low 32 bits, so a window of 1000 to 5000
		// adds 6000, while large timestamps simply wrap around.
		hashCode += (int) (this.startDateMillis + this.endDateMillis);
		return hashCode;
	}

	/**
	 * Casts obj without checking its type and needs non-null indexId, parsedObj and constraints on
	 * this query. It compares the index id case-sensitively, then the parsed search, the exact
	 * start and end, the constraints and the x-axis type; once one check fails, the later ones are
	 * skipped.
	 */
	@Override
	public boolean equals(Object obj) {
		SearchQuery query2 = (SearchQuery) obj;

		boolean equal = false;
		if (this.indexId.equals(query2.indexId)) {
			if (this.parsedObj.equals(query2.parsedObj)) {
				equal = true;
			} else {
				equal = false;
			}
		} else {
			equal = false;
		}

		if (equal) {
			if ((this.startDateMillis == query2.startDateMillis) && (this.endDateMillis == query2.endDateMillis)) {
				equal = true;
			} else {
				equal = false;
			}
		}


		if (equal) {
			if (this.constraints.equals(query2.constraints)) {
				equal = true;
			} else {
				equal = false;
			}
		}
		if (equal) {
			if (!xAxisDataType.equals(query2.xAxisDataType)) {
				equal = false;
			}
		}

		return equal;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	/**
	 * super.clone copies every field shallowly, and then the parsed string and the constraint list
	 * are replaced with copies, because sharing them would let edits to the clone change the
	 * original's equality and hash.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		SearchQuery clonedQuery = (SearchQuery) super.clone();
		ParsedSearchString clondedParsedSearchString = (ParsedSearchString) this.parsedObj.clone();
		clonedQuery.setParsedObj(clondedParsedSearchString);
		List<SearchConstraint> clonedConstraints = new ArrayList<>();
		// A null constraint list in the original becomes an empty list in the clone.
		if (this.constraints != null) {
			for (SearchConstraint existingSearchConstraint : this.constraints) {
				clonedConstraints.add(existingSearchConstraint.createClone());
			}
		}

		clonedQuery.setConstraints(clonedConstraints);

		return clonedQuery;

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

	public ParsedSearchString getParsedObj() {
		return parsedObj;
	}

	public void setParsedObj(ParsedSearchString parsedObj) {
		this.parsedObj = parsedObj;
	}

	public boolean isQueryPartOfLogDataRetrieval() {
		return queryPartOfLogDataRetrieval;
	}

	public void setQueryPartOfLogDataRetrieval(boolean queryPartOfLogDataRetrieval) {
		this.queryPartOfLogDataRetrieval = queryPartOfLogDataRetrieval;
	}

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

	public void setTruncateResultDataCharNum(int truncateResultDataCharNum) {
		this.truncateResultDataCharNum = truncateResultDataCharNum;
	}

	public boolean isPopuateLogDataContent() {
		return popuateLogDataContent;
	}

	public void setPopuateLogDataContent(boolean popuateLogDataContent) {
		this.popuateLogDataContent = popuateLogDataContent;
	}

	/**
	 * Returns the live list, so adding to it changes this query's equals and hashCode results.
	 */
	public List<SearchConstraint> getConstraints() {
		return constraints;
	}

	public void setConstraints(List<SearchConstraint> constraints) {
		this.constraints = constraints;
	}

	public XAxisDataType getxAxisDataType() {
		return xAxisDataType;
	}

	public void setxAxisDataType(XAxisDataType xAxisDataType) {
		this.xAxisDataType = xAxisDataType;
	}
	
	/**
	 * Formats most fields for logging; throttleSearchResultPopulation and
	 * calculateSearchableLogEntryCount are not included.
	 */
	@Override
	public String toString() {
		return String.format(
				"SearchQuery [startDateMillis=%s, endDateMillis=%s, parsedObj=%s, indexName=%s, indexId=%s, constraints=%s, queryPartOfLogDataRetrieval=%s, xAxisDataType=%s, reverseOrder=%s, searchRequestIdentifier=%s, sessionId=%s, namespace=%s, enableOneMillisecondResolution=%s, numberOfBarsOnChart=%s, checkForStaleCacheEntry=%s, popuateLogData=%s, popuateLogDataContent=%s, truncateResultDataCharNum=%s, doSynchronousSearch=%s, logDataStartNumer=%s, numLogEntries=%s]",
				startDateMillis, endDateMillis, parsedObj, indexName, indexId, constraints, queryPartOfLogDataRetrieval, xAxisDataType, reverseOrder,
				searchRequestIdentifier, sessionId, namespace, enableOneMillisecondResolution, numberOfBarsOnChart, checkForStaleCacheEntry, popuateLogData,
				popuateLogDataContent, truncateResultDataCharNum, doSynchronousSearch, logDataStartNumer, numLogEntries);
	}
	
	
	


}
