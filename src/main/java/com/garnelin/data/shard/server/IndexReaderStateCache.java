/*
 * Lazily created single instance of an InMemoryCache subclass, built with fixed arguments passed
 * to the superclass constructor.
 */
package com.garnelin.data.shard.server;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

public class IndexReaderStateCache extends InMemoryCache {
	
	
	private static IndexReaderStateCache cache;
			
	public IndexReaderStateCache() {
		super(10000,"SearcherManagerCache",-1L,true);
	}
	
	
	/**
	 * The first call creates the instance; later calls return that same object, typed as Cache.
	 */
	public static Cache getInstance(){
		if(cache==null) {
			cache= new IndexReaderStateCache();
		}
		return cache;
	}
	
}
