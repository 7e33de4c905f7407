package com.garnelin.data.util.cache;

import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections4.map.LRUMap;
import org.apache.log4j.Logger;

/**
 * LRU-bounded cache that wraps plain values with their addition time and a TTL.
 */
public class InMemoryCache implements Cache{

	static Logger log = Logger.getLogger(InMemoryCache.class);

	@Expose
	private long accessCount=0;
	
	@Expose
	private long hitCount=0;

	@Expose
	private long cachePutCount=0;

	@Expose
	private String name = "InMemoryCache";
	
	@Expose
	private int maxSize = 0;
	
	protected Map<CacheKey,Object>  cache;

	// Default in ms for how long want objects to be cached
	@Expose
	private long ttl;
	
	/**
	 * 
	 * @param maxSize - Maximum number of objects that will be stored in cache
	 * @param name - Name of this cache
	 * @param ttl - Default number of ms for objects to last in cache with this cache
	 * @param useSynchronized - Wrap the underlying map in a synchronized view
	 */
	public InMemoryCache(int maxSize, String name, long ttl, boolean useSynchronized)
	{
		this.maxSize = maxSize;
	    log.info("Creating inMemory Cache" + name + " with size:" + maxSize + " TTL:" + ttl + "ms");
		this.name = name;
		// LRUMap evicts the least recently used entry once maxSize is reached, and it rejects a
		// maxSize below 1.
		cache 	= new LRUMap<CacheKey, Object>(maxSize);
		// The synchronized view matters under concurrent use because even get reorders LRUMap
		// entries.
		if(useSynchronized)
		{
		    cache = Collections.synchronizedMap(cache);

		}
		this.ttl = ttl;
		
		CacheUtil.createdCaches.add(this);

	}

	@Override
	public void put(CacheKey key, Object value)
	{
		cachePutCount++;
		// if object being stored is of type InMemoryCacheValue use it
		if(!(value instanceof InMemoryCacheValue))
		{
			InMemoryCacheValue inmcv = new InMemoryCacheValue(System.currentTimeMillis(),ttl,value);
			// This flag tells get to unwrap the value before returning it.
			inmcv.setObjectCreatedByCache(true);
			cache.put(key, inmcv);
		}
		else
		{
			cache.put(key, value);
		}
		
	}

	@Override
	public Object get(CacheKey key) 
	{
		accessCount++;
		Object value = cache.get(key);
		
		if(value != null && value instanceof InMemoryCacheValue)
		{
			InMemoryCacheValue imcv = (InMemoryCacheValue) value;
			
			long currentTime = System.currentTimeMillis();
			// Check if this object is older than the amount of time we have to live
			// in the cache
			if(currentTime - imcv.getCacheAdditionTime() >= imcv.getTimeToExpire() && imcv.getTimeToExpire() != -1)
			{
				return null;
			}
			// Caller-built wrappers fall through and are returned whole, not unwrapped.
			if(imcv.isObjectCreatedByCache())
			{
				hitCount++;
				return imcv.getCachedObject();
			}
		}
		// A hit is counted for raw values and caller-built wrappers alike.
		if(value != null)
		{
			hitCount++;
		}
		return value;
	}
	
	public void printCacheMap()
	{
		log.info(cache);
	}
	
	@Override
	public Object remove(CacheKey key) {
		return cache.remove(key);
	}

	public long getTtl() {
		return ttl;
	}

	/**
	 * Affects only later puts. Existing wrappers keep the TTL they were given.
	 */
	public void setTtl(long defaultTimeToExpire) {
		this.ttl = defaultTimeToExpire;
	}

	public long getAccessCount()
	{
		return accessCount;
	}

	public void setAccessCount(long accessCount)
	{
		this.accessCount = accessCount;
	}

	public long getHitCount()
	{
		return hitCount;
	}

	public void setHitCount(long hitCount)
	{
		this.hitCount = hitCount;
	}

	public long getCachePutCount()
	{
		return cachePutCount;
	}

	public void setCachePutCount(long cachePutCount)
	{
		this.cachePutCount = cachePutCount;
	}
	
	public String getHitRatio()
	{ 
		// Avoids dividing by zero accesses. For example, 3 hits in 4 accesses gives 0.75.
		if(hitCount > 0)
		{
			float hitRatio = (float)hitCount/accessCount;
			return String.format("%.2f", hitRatio);
		}
		return "0";		
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public void clearCache()
	{
		log.info("Clearing cache:" + this.getName());
		cache.clear();
		
	}

	public int getMaxSize()
	{
		return maxSize;
	}

	/**
	 * Only records the number. The LRUMap capacity set at construction stays the same.
	 */
	public void setMaxSize(int maxSize)
	{
		this.maxSize = maxSize;
	}
	/**
	 * Returns the live map, which is wrapped if it was synchronized. Changes made through it skip
	 * the counters and TTL wrapping.
	 */
	public Map<CacheKey, Object> getCacheMap()
	{
		return cache;
	}


}
