/*
 * Process-wide in-memory cache of dashboard chart data. It is created once in the static block and
 * returned by getInstance. The delete handlers use it to clear entries. A direct new
 * DashboardChartDataCache() builds a separate cache that getInstance does not return.
 */
package com.garnelin.data.dashboard;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

public class DashboardChartDataCache extends InMemoryCache {
	private static DashboardChartDataCache cache;
	static{
		if (cache == null) {
			cache = new DashboardChartDataCache();

		}
	}

	public DashboardChartDataCache() {
		super(1000, "DashboardChartDataCache", -1, true);
	}
	
	

	public static Cache getInstance() {
		
		return cache;
	}

}
