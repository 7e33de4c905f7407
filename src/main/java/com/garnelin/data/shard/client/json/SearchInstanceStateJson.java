/*
 * Snapshot of a search engine's activity: search counts, timings, overload status and cache hits,
 * each held in a public field with no accessors and kept Serializable under a fixed
 * serialVersionUID.
 */
package com.garnelin.data.shard.client.json;

import java.io.Serializable;

/**
 * Used for JSON marshalling of SearchEngine state information
 * in the DISE Client.
 *
  */
public class SearchInstanceStateJson implements Serializable{
	private static final long serialVersionUID = 1L;
	public int activeSearches;
	public int completedSearches;
	public long totalSearchTime;
	public int numberOfShardsToSearch;
	public boolean overloaded;
	public String overloadedMessage;
	public String percentCompleted;
	public int numberOfCacheHits;
	public long averageShardSearchTime;
	public long averageShardSearchTimeOnEngine;
	public long averageWaitTimeOnEngine;
	public long totalShardSearchTimeOnEngine;
	public int peakActiveSearches;
	public long searchInstClientCacheHit = 0L;
	

	@Override
	public String toString() {
		// Prints only the active and completed search counts, so logs built from toString never
		// show the other fields.
		return "SearchInstanceStateJson [activeSearches=" + activeSearches
				+ ", completedSearches=" + completedSearches + "]";
	}
}
