/*
 * One shared instance is built when the class loads, passing 1000, the class's simple name, -1 and
 * true to InMemoryCache. getInstance returns that instance.
 */
package com.garnelin.http.log;

import com.garnelin.data.util.cache.InMemoryCache;

public class NearByLogHolderCache extends InMemoryCache {
	private static NearByLogHolderCache cache;
	static {
		if (cache == null) {
			cache = new NearByLogHolderCache();
		}
	}

	public NearByLogHolderCache() {
		super(1000, NearByLogHolderCache.class.getSimpleName(), -1, true);
	}

	public static NearByLogHolderCache getInstance() {
		return cache;
	}

}
