/*
 * Shared in-memory cache of user items, keyed by UserItemCacheKey, built once when the class loads
 * and reached through getInstance.
 */
package com.garnelin.http.user.node.json.cache;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;
import com.garnelin.data.util.cache.InMemoryCacheValue;

public class InMemoryUserItemCache extends InMemoryCache {
	private static InMemoryUserItemCache cache;
	
	static {
		// The static block runs once, at class load, so this check always finds null and makes the
		// single shared instance with size 10000 and expiry argument 10000.
		if(cache == null) {
			cache = new InMemoryUserItemCache(10000, "InMemoryUserItemCache", 10000l);
		}
	}
	
	public InMemoryUserItemCache(int maxSize, String name, long timeToExpire) {
		super(maxSize, name, timeToExpire, true);
	}
	
	/**
	 * The typed put and get only narrow the key and value types and pass straight through to the
	 * base cache.
	 */
	public void put(UserItemCacheKey key, InMemoryCacheValue value) {
		super.put(key, value);
	}

	public InMemoryCacheValue get(UserItemCacheKey key) {
		return (InMemoryCacheValue) super.get(key);
	}	
	
	/**
	 * The result is typed as the base Cache, so callers through this method see only the base put
	 * and get.
	 */
	public static Cache getInstance() {
		return cache;
	}
}
