/*
 * Collects the ShardResultData produced for one original query, one per shard or date range
 * searched. findShardResultData picks the entry that best covers a later query's range, and the
 * estimate and count methods sum over every entry.
 */
package com.garnelin.data.output;

import com.garnelin.data.input.SearchShardQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the result data of each shard searched for a query.
 *
 */
public class ShardResultDataHolder implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private SearchShardQuery originalQuery;
	
	public ShardResultDataHolder(SearchShardQuery originalQuery){
		this.originalQuery = originalQuery;
	}
	private List<ShardResultData> shardResults = new ArrayList<ShardResultData>();
	
	/**
	 * Recorded when the holder is constructed.
	 */
	private long creationDate = System.currentTimeMillis();
	
	public void addShardResult(ShardResultData shardResult){
		shardResults.add(shardResult);
	}

	public List<ShardResultData> getShardResults() {
		return shardResults;
	}
	
	/**
	 * An entry covers the query when its range contains both the query's start and end. A later
	 * covering entry replaces the current pick only if it lies within the pick's range and its
	 * resolution is not coarser. Example: for a query of 100 to 200, an entry 0 to 1000 at
	 * resolution 60000 is replaced by a later entry 50 to 300 at 1000, but not by one at 120000.
	 * When nothing covers the query, the first entry is returned, so the list must not be empty.
	 */
	public ShardResultData findShardResultData(SearchShardQuery query){
		ShardResultData matchingShardResultData = null;
		Iterator iterator = shardResults.iterator();
		while (iterator.hasNext()) {
			ShardResultData shardResultData = (ShardResultData) iterator.next();
			if(shardResultData.getStartDateMillis() <= query.getStartNumber()
					&& shardResultData.getEndDateMillis() >= query.getEndNumber()){
				// prefer the narrowest covering range with the finest resolution
				if(matchingShardResultData != null){
					if(shardResultData.getStartDateMillis() >= matchingShardResultData.getStartDateMillis() && 
							shardResultData.getEndDateMillis() <= matchingShardResultData.getEndDateMillis() && 
							shardResultData.getDateBucketHolder().getResolution() <= matchingShardResultData.getDateBucketHolder().getResolution()){
						matchingShardResultData = shardResultData;
					}
				}
				if(matchingShardResultData == null){
					matchingShardResultData = shardResultData;
				}
			}
		}
		if(matchingShardResultData == null){
			matchingShardResultData = shardResults.get(0);
		}
		return matchingShardResultData;
		
	}

	public long getCreationDate() {
		return creationDate;
	}
	
	/**
	 * Sums each shard's own estimate, which covers its buckets, stored units and reported native
	 * size.
	 */
	public long getEstimateOfTotalMemoryUsed(){
		long totalMemoryUsed = 0;
		Iterator iterator = shardResults.iterator();
		while (iterator.hasNext()) {
			ShardResultData shardResultData = (ShardResultData) iterator
					.next();
			totalMemoryUsed += shardResultData.getEstimateOfTotalMemoryUsed();
		}
		return totalMemoryUsed;
	}

	/**
	 * Sums the full hit counts recorded per shard, which count every hit, not just the stored
	 * page.
	 */
	public long getTotalResultCount(){
		long totalCount = 0;
		List<ShardResultData> results = getShardResults();
		Iterator iterator = results.iterator();
		while (iterator.hasNext()) {
			ShardResultData shardResultData = (ShardResultData) iterator
					.next();
			totalCount += shardResultData.getTotalResultCount();
		}
		return totalCount;
	}
	
	@Override
	public String toString() {
		return String.format("ShardResultDataHolder [shardResults=%s, creationDate=%s]", shardResults, creationDate);
	}

	public SearchShardQuery getOriginalQuery() {
		return originalQuery;
	}
}
