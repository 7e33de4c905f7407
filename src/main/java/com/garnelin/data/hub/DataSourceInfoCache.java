/*
 * Hands out one lazily created DataSourceInfoCache, built with fixed InMemoryCache settings,
 * through getInstance as a Cache.
 */
package com.garnelin.data.hub;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

public class DataSourceInfoCache extends InMemoryCache {

	private static DataSourceInfoCache cache;

	public DataSourceInfoCache() {		
		super(8000, "DataSourceInfoCache", -1 ,true);
	}

	public static Cache getInstance() {
		if (cache == null) {			
			cache = new DataSourceInfoCache();
		}
		return cache;
	}
}
