/*
 * Public mutable counters and timings for one search instance, filled in by callers and
 * serializable. Only searchStartTime is set here, to the construction time in epoch milliseconds.
 */
package com.garnelin.data.shard.client;

import java.io.Serializable;

public class SearchInstanceState implements Serializable {

	/**
	 * Deserialization needs the same value on both sides; changing it makes previously serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public int searchInstanceSearchNumber;
	public int activeSearches;
	public int totalRequestsToEngine;
	public int completedSearches;
	public long totalSearchTime;
	public long averageShardSearchTime;
	public long averageShardSearchTimeOnEngine;
	public long totalShardSearchTimeOnEngine;
	public long averageWaitTimeOnEngine;
	public int peakActiveSearches;
	public int numberOfCacheHits;
	public int numberOfShardsToSearch;
	public long searchStartTime;
	/**
	 * Like averageWaitTimeOnEngine, this field is not part of toString output.
	 */
	public long searchInstClientCacheHit = 0;
	public boolean overloaded;

	public SearchInstanceState () {
		searchStartTime = System.currentTimeMillis ();
	}
	public String getSummary() {
		// Compact two-field line, for example "totalTime:120  cacheHits:3", with two spaces
		// between the fields.
		return "totalTime:"+this.totalSearchTime+"  cacheHits:"+this.numberOfCacheHits;
	}

	@Override
	public String toString () {
		// The embedded newlines spread the fields over several lines in log output.
		return "SearchInstanceState [searchInstanceSearchNumber=" + searchInstanceSearchNumber + ", activeSearches="
				+ activeSearches + ",\n totalRequestsToEngine=" + totalRequestsToEngine + ", completedSearches="
				+ completedSearches + ", totalSearchTime=" + totalSearchTime + ",\n averageShardSearchTime="
				+ averageShardSearchTime + ", averageShardSearchTimeOnEngine=" + averageShardSearchTimeOnEngine
				+ ",\n totalShardSearchTimeOnEngine=" + totalShardSearchTimeOnEngine + ", peakActiveSearches="
				+ peakActiveSearches + ",\n numberOfCacheHits=" + numberOfCacheHits + ", numberOfShardsToSearch="
				+ numberOfShardsToSearch + ",\n searchStartTime=" + searchStartTime + ", overloaded=" + overloaded + "]";
	}



}
