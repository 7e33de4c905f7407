/*
 * Holds the parameters of one search over a shard (term, index file and id, a start/end result
 * range, constraints, requested properties and flags for log data and result shaping) and uses
 * them to find cached results. A caller fills it through a constructor and setters, then uses it
 * three ways. keyAsString turns a chosen subset of fields into a string key for
 * ExternalCachableKey. isSameSearch and isArgumentASubset decide whether one query's results can
 * answer another. equals and hashCode compare almost every field. Each of the three compares a
 * different set of fields, so two queries can share a cache key yet be unequal.
 */
package com.garnelin.data.input;

import com.garnelin.data.util.cache.ExternalCachableKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class SearchShardQuery implements Serializable, ExternalCachableKey{
	/**
	 * Static, so all instances share it and it is never part of serialized state; only the no-arg
	 * constructor re-creates it when it is null.
	 */
	static transient Logger log =  Logger.getLogger(SearchShardQuery.class);
	private static final long serialVersionUID = 1L;
	private long startNumber;
	private long endNumber;
	private String searchTerm;
	private boolean popuateLogData;
	private String indexName;
	private String indexId;
	private String indexFileName;
	/**
	 * Starts as an empty mutable list, so keyAsString and isSameSearch can iterate and compare it
	 * without a null check until setConstraints replaces it.
	 */
	private List<SearchConstraint> constraints = new ArrayList<SearchConstraint>();
	private boolean enableResolutionOne;
	private String searchInstanceId;
	private String hash;
	/**
	 * Defaults to true; isSameSearch compares it only when popuateLogData is set, but keyAsString,
	 * equals and hashCode always include it.
	 */
	private boolean reverseOrder = true;
	private String searchString;
	private String sessionId;
	
	private boolean doSynchronousSearch;
	
	/**
	 * Defaults to -1; equals and hashCode read it, keyAsString does not.
	 */
	private int numberOfBarsOnChart = -1;
	
	private boolean checkForStaleCacheEntry = true;

	private int truncateResultDataCharNum = 0;
	
	private boolean popuateLogDataContent;
	
	private long logDataStartNumer;
	
	private long numLogEntries;
	
	private long resolutiontoStoreData;
	
	/**
	 * Each constructor sets this to Collections.emptyList(), which is immutable, so adding to the
	 * list returned by getProperties throws UnsupportedOperationException until setProperties
	 * supplies a mutable list.
	 */
	private List<String> properties;
	
	private long throttleSearchResultPopulation;
	
		
	public SearchShardQuery(){
		if (log == null) {
			log = Logger.getLogger(SearchShardQuery.class);
		}
		properties = Collections.emptyList();
	}
	
	/**
	 * Sets only searchString; searchTerm, indexFileName and indexId stay null.
	 */
	public SearchShardQuery(String searchString){
		this.searchString = searchString;
		this.properties = Collections.emptyList();
	}
	
	/**
	 * The second argument is the index file name and the third the index id, the reverse of the
	 * field declaration order.
	 */
	public SearchShardQuery(String searchTerm, String indexFileName, String indexId, long startNumber, long endNumber , String sessionId){
		this.searchTerm = searchTerm;
		this.startNumber = startNumber;
		this.endNumber = endNumber;
		this.indexId = indexId;
		this.sessionId = sessionId;
		this.indexFileName = indexFileName;
		this.properties = Collections.emptyList();
	}

	public long getEndNumber() {
		return endNumber;
	}

	public String getHash() {
		return hash;
	}

	public String getIndexFileName() {
		return indexFileName;
	}

	public String getIndexId() {
		return indexId;
	}

	public String getIndexName() {
		return indexName;
	}

	public String getSearchString() {
		return searchString;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getStartNumber() {
		return startNumber;
	}

	public boolean isReverseOrder() {
		return reverseOrder;
	}

	/**
	 * Returns true if the given query searches the same term, index file and constraints with the same
	 * result flags; when log data is populated, order and log data start number must match too.
	 */
	public boolean isSameSearch(Object obj){
		// The string concatenation runs toString on both queries even when debug logging is off.
		log.debug("comparing queries " + obj + " " + this);
		if(obj != null){
			// Any non-null argument that is not a SearchShardQuery makes this cast throw
			// ClassCastException, not return false.
			SearchShardQuery compareQueryObj = (SearchShardQuery) obj;
			// The term must match exactly, case included, while the index file name below is
			// matched ignoring case.
			if(compareQueryObj.getSearchTerm().equals(this.getSearchTerm())){
				
				if(compareQueryObj.enableResolutionOne == this.enableResolutionOne 
					&& compareQueryObj.popuateLogData == this.popuateLogData
					&& compareQueryObj.popuateLogDataContent == this.popuateLogDataContent){
					
					// Order and log start number only matter when log data is populated, so two
					// queries without log data that differ only in reverseOrder still count as the
					// same search.
					if(this.popuateLogData){
						if(compareQueryObj.reverseOrder != this.reverseOrder){
							return false;
						}
						if(compareQueryObj.logDataStartNumer != this.logDataStartNumer){
							return false;
						}
					}
					// The range numbers, properties, indexId and searchString are not compared
					// here; isArgumentASubset adds the range and property checks.
					if(compareQueryObj.getIndexFileName().equalsIgnoreCase(this.getIndexFileName())){						
						// List.equals is order-sensitive and uses each SearchConstraint's equals,
						// so the same constraints in a different order do not match.
						if(this.constraints.equals(compareQueryObj.constraints)){
							return true;
						}
					}
					
		
				}
			}
		}
		return false;
	}
	
	/**
	 * this method returns true if the query that is passed in as argument returns a result set that is 
	 * included in the result set of the called object
	 */
	public boolean isArgumentASubset(Object obj) {
		if (obj != null){
			SearchShardQuery compareQueryObj = (SearchShardQuery) obj;
			boolean sameSearch = isSameSearch(obj);
			if (sameSearch){
				// Every property the argument asks for must be among this query's; for example
				// this [a, b] and argument [a] passes, while argument [a, c] fails.
				boolean hasAllProperties = this.getProperties().containsAll(compareQueryObj.getProperties());
				//calling search start number has to be <= than argument startnumber and 
				//calling search endnumber has to be greater or equal to argument endnumber for calling search
				if (hasAllProperties && compareQueryObj.startNumber >= this.startNumber){
					// An endNumber of 0 on this query is read as an open upper bound; for example
					// this 10..0 covers argument 50..80, since 50 >= 10 and the end check is
					// skipped.
					if (this.endNumber == 0){						
						return true;
					}
					// For example this 0..100 covers argument 20..100 but not 20..101.
					if (compareQueryObj.endNumber <= this.endNumber){
						return true;
					}
				}
			}		
		}
		return false;
	}

	public void setEndNumber(long endNumber) {
		this.endNumber = endNumber;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setIndexFileName(String indexName) {
		this.indexFileName = indexName;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	public void setReverseOrder(boolean reverseOrder) {
		this.reverseOrder = reverseOrder;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStartNumber(long startNumber) {
		this.startNumber = startNumber;
	}

	public boolean isPopuateLogData() {
		return popuateLogData;
	}

	public void setPopuateLogData(boolean popuateLogData) {
		this.popuateLogData = popuateLogData;
	}

	public long getLogDataStartNumber() {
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

	public boolean isEnableResolutionOne() {
		return enableResolutionOne;
	}

	public void setEnableResolutionOne(boolean enableResolutionOne) {
		this.enableResolutionOne = enableResolutionOne;
	}
	
	public long getResolutiontoStoreData() {
		return resolutiontoStoreData;
	}

	public void setResolutiontoStoreData(long resolutiontoStoreData) {
		this.resolutiontoStoreData = resolutiontoStoreData;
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

	@Override
	public String keyAsString() {
		// The term and string enter the key only as their String.hashCode widened to long, with 0
		// when null.
		long searchTermHash = 0;
		long searchStringHash = 0;
		if (searchString != null){
			searchStringHash = searchString.hashCode();
		}
		if (searchTerm != null){
			searchTermHash = searchTerm.hashCode();
		}
		// Constraint fields are appended with no separator, so the key depends on constraint order
		// and two lists whose concatenated text is identical give the same part.
		StringBuilder searchConstraintString = new StringBuilder();
		for (SearchConstraint searchConstraint: constraints){
			searchConstraintString.append(searchConstraint.getPropertyName());
			searchConstraintString.append(searchConstraint.getValue());
			searchConstraintString.append(searchConstraint.getStartVal());
			searchConstraintString.append(searchConstraint.getEndVal());
			searchConstraintString.append(searchConstraint.getType().name());

		}
		// Properties are concatenated without a separator before hashing, so [ab] and [a, b] give
		// the same hash, while [a, b] and [b, a] usually differ.
		StringBuilder propertyString = new StringBuilder();
		for (String property: properties){
			propertyString.append(property);
		}
		String propertiesHashCode = String.valueOf(propertyString.toString().hashCode());
		String constrainthashCode = String.valueOf(searchConstraintString.toString().hashCode());
		// The key uses indexId but not indexFileName, sessionId, hash, searchInstanceId,
		// numberOfBarsOnChart, resolutiontoStoreData, doSynchronousSearch, checkForStaleCacheEntry
		// or the throttle value. For example indexId i1, null searchString, start 0, end 100 and
		// defaults give i1:0:<term hash>:0:100:false:false:false:0:true:0:0:<constraint
		// hash>:<property hash>.
		String key = indexId + ":" + searchStringHash + ":" + searchTermHash + ":" + startNumber + ":" + endNumber + ":"
				+ enableResolutionOne + ":" + popuateLogData + ":" + popuateLogDataContent + ":" + logDataStartNumer
				+ ":" + reverseOrder + ":" + truncateResultDataCharNum + ":" + numLogEntries + ":" + constrainthashCode + ":"
				+ propertiesHashCode;
		return key;
	}

	public List<SearchConstraint> getConstraints() {
		return constraints;
	}

	public void setConstraints(List<SearchConstraint> constraints) {
		this.constraints = constraints;
	}

	public String getSearchInstanceId() {
		return searchInstanceId;
	}

	public void setSearchInstanceId(String searchInstanceId) {
		this.searchInstanceId = searchInstanceId;
	}

	public long getThrottleSearchResultPopulation() {
		return throttleSearchResultPopulation;
	}

	public void setThrottleSearchResultPopulation(long throttleSearchResultPopulation) {
		this.throttleSearchResultPopulation = throttleSearchResultPopulation;
	}
	
	@Override
	public String toString() {
		// Prints every field except throttleSearchResultPopulation; isSameSearch logs queries
		// through it.
		return String.format(
				"SearchShardQuery [startNumber=%s, endNumber=%s, searchTerm=%s, popuateLogData=%s, indexName=%s, indexId=%s, indexFileName=%s, constraints=%s, enableResolutionOne=%s, searchInstanceId=%s, hash=%s, reverseOrder=%s, searchString=%s, sessionId=%s, doSynchronousSearch=%s, numberOfBarsOnChart=%s, checkForStaleCacheEntry=%s, truncateResultDataCharNum=%s, popuateLogDataContent=%s, logDataStartNumer=%s, numLogEntries=%s, resolutiontoStoreData=%s, properties=%s]",
				startNumber, endNumber, searchTerm, popuateLogData, indexName, indexId, indexFileName, constraints,
				enableResolutionOne, searchInstanceId, hash, reverseOrder, searchString, sessionId,
				doSynchronousSearch, numberOfBarsOnChart, checkForStaleCacheEntry, truncateResultDataCharNum,
				popuateLogDataContent, logDataStartNumer, numLogEntries, resolutiontoStoreData, properties);
	}

	@Override
	public int hashCode() {
		// Each field is folded in with the usual multiply-by-31 step. booleans add 1231 or 1237,
		// and each long adds the XOR of its high and low 32 bits, so endNumber 5 adds 5. The
		// fields match those in equals, leaving out sessionId, checkForStaleCacheEntry and
		// throttleSearchResultPopulation, so the two methods agree. Changing a field after storing
		// the object in a hash-based collection makes it unreachable by lookup.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((constraints == null) ? 0 : constraints.hashCode());
		result = prime * result + (doSynchronousSearch ? 1231 : 1237);
		result = prime * result + (enableResolutionOne ? 1231 : 1237);
		result = prime * result + (int) (endNumber ^ (endNumber >>> 32));
		result = prime * result + ((hash == null) ? 0 : hash.hashCode());
		result = prime * result + ((indexFileName == null) ? 0 : indexFileName.hashCode());
		result = prime * result + ((indexId == null) ? 0 : indexId.hashCode());
		result = prime * result + ((indexName == null) ? 0 : indexName.hashCode());
		result = prime * result + (int) (logDataStartNumer ^ (logDataStartNumer >>> 32));
		result = prime * result + (int) (numLogEntries ^ (numLogEntries >>> 32));
		result = prime * result + numberOfBarsOnChart;
		result = prime * result + (popuateLogData ? 1231 : 1237);
		result = prime * result + (popuateLogDataContent ? 1231 : 1237);
		// Lists hash by element order, so properties [a, b] and [b, a] usually produce different
		// values here, matching the order-sensitive check in equals.
		result = prime * result + ((properties == null) ? 0 : properties.hashCode());
		result = prime * result + (int) (resolutiontoStoreData ^ (resolutiontoStoreData >>> 32));
		result = prime * result + (reverseOrder ? 1231 : 1237);
		result = prime * result + ((searchInstanceId == null) ? 0 : searchInstanceId.hashCode());
		result = prime * result + ((searchString == null) ? 0 : searchString.hashCode());
		result = prime * result + ((searchTerm == null) ? 0 : searchTerm.hashCode());
		result = prime * result + (int) (startNumber ^ (startNumber >>> 32));
		result = prime * result + truncateResultDataCharNum;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly means an instance of a subclass is never equal to a plain
		// SearchShardQuery.
		if (getClass() != obj.getClass())
			return false;
		SearchShardQuery other = (SearchShardQuery) obj;
		// Null and non-null fields are treated as unequal, and two nulls as equal, for constraints
		// and each object field below.
		if (constraints == null) {
			if (other.constraints != null)
				return false;
		} else if (!constraints.equals(other.constraints))
			return false;
		if (doSynchronousSearch != other.doSynchronousSearch)
			return false;
		if (enableResolutionOne != other.enableResolutionOne)
			return false;
		if (endNumber != other.endNumber)
			return false;
		if (hash == null) {
			if (other.hash != null)
				return false;
		} else if (!hash.equals(other.hash))
			return false;
		if (indexFileName == null) {
			if (other.indexFileName != null)
				return false;
		} else if (!indexFileName.equals(other.indexFileName))
			return false;
		if (indexId == null) {
			if (other.indexId != null)
				return false;
		} else if (!indexId.equals(other.indexId))
			return false;
		if (indexName == null) {
			if (other.indexName != null)
				return false;
		} else if (!indexName.equals(other.indexName))
			return false;
		if (logDataStartNumer != other.logDataStartNumer)
			return false;
		if (numLogEntries != other.numLogEntries)
			return false;
		if (numberOfBarsOnChart != other.numberOfBarsOnChart)
			return false;
		if (popuateLogData != other.popuateLogData)
			return false;
		if (popuateLogDataContent != other.popuateLogDataContent)
			return false;
		// Unlike the index file name in isSameSearch, strings here are compared case-sensitively,
		// and properties must match in the same order.
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		if (resolutiontoStoreData != other.resolutiontoStoreData)
			return false;
		if (reverseOrder != other.reverseOrder)
			return false;
		if (searchInstanceId == null) {
			if (other.searchInstanceId != null)
				return false;
		} else if (!searchInstanceId.equals(other.searchInstanceId))
			return false;
		if (searchString == null) {
			if (other.searchString != null)
				return false;
		} else if (!searchString.equals(other.searchString))
			return false;
		if (searchTerm == null) {
			if (other.searchTerm != null)
				return false;
		} else if (!searchTerm.equals(other.searchTerm))
			return false;
		if (startNumber != other.startNumber)
			return false;
		if (truncateResultDataCharNum != other.truncateResultDataCharNum)
			return false;
		return true;
	}

	

}
