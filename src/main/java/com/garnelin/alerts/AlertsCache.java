/*
 * Cache subclass whose instance, created in the static initializer, holds one AlertsState per
 * AlertsCacheKey for AlertsManager.
 */
package com.garnelin.alerts;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

public class AlertsCache extends InMemoryCache
{
	private static AlertsCache cache = null;
	static {
		if(cache == null) {
			cache = new AlertsCache();
		}
	}
	
	public AlertsCache() 
	{
		super(4000, AlertsCache.class.getSimpleName(), -1, true);
	}

	public static Cache getInstance() 
	{
		return cache;
	}

}
