/*
 * Contract for caches keyed by CacheKey that store arbitrary values.
 */
package com.garnelin.data.util.cache;

public interface Cache
{
	public void put(CacheKey key, Object value);
	public Object get(CacheKey key);
	public Object remove(CacheKey key);
	public void clearCache();
	
}
