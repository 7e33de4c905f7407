/*
 * Gives out one shared in-memory cache for per-shard search results, created on the first
 * getInstance call.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

public class SearchInstanceResultPerShardCache extends InMemoryCache {

	private static SearchInstanceResultPerShardCache cache;

	public SearchInstanceResultPerShardCache () {
		// The third argument is 30 minutes in milliseconds (30*60*1000 = 1,800,000); how each
		// argument is used is defined by InMemoryCache.
		super (40000, "SearchInstanceResultPerShardCache", 30 * 60 * 1000L,true);
	}

	public static Cache getInstance () {
		if (cache == null) {
			cache = new SearchInstanceResultPerShardCache ();
		}
		return cache;
	}
}
