/*
 * Turns a dash chart data id into a cache key by passing it unchanged to the StringIdCacheKey
 * constructor.
 */
package com.garnelin.data.dashboard;

import com.garnelin.data.util.cache.StringIdCacheKey;

public class DashChartDataCacheKey extends StringIdCacheKey {

	public DashChartDataCacheKey(String dashChartDataId) {
		super(dashChartDataId);
	}
}
