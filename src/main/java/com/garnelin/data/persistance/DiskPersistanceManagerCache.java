/*
 * Builds the one shared cache at class load; DiskPersistanceManager casts the returned instance to
 * InMemoryCache and uses it for every item type.
 */
package com.garnelin.data.persistance;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

public class DiskPersistanceManagerCache extends InMemoryCache {
	public DiskPersistanceManagerCache() {
		super(20000,"DiskPersistanceManagerCache",4 * 60 * 60 * 1000L,true);
	}
	
	private static DiskPersistanceManagerCache cache = new DiskPersistanceManagerCache();
	
	public static Cache getInstance() {
		return cache;
	}
}
