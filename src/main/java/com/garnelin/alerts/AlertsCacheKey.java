/*
 * Cache key that pairs a dashboard chart data id with a chart info id, so AlertsManager keeps one
 * AlertsState per chart series; equality and hashing compare both ids and accept nulls.
 */
package com.garnelin.alerts;

import com.garnelin.data.util.cache.CacheKey;

public class AlertsCacheKey implements CacheKey
{
	private String chartDataId;
	private String chartDataInfoId;
	
	public AlertsCacheKey(String chartDataId, String chartDataInfoId) 
	{
		this.chartDataId = chartDataId;
		this.chartDataInfoId = chartDataInfoId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null ids hash as 0, so a key with both ids null hashes to 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((chartDataId == null) ? 0 : chartDataId.hashCode());
		result = prime * result + ((chartDataInfoId == null) ? 0 : chartDataInfoId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so an instance of a subclass never equals this key.
		if (getClass() != obj.getClass())
			return false;
		AlertsCacheKey other = (AlertsCacheKey) obj;
		if (chartDataId == null) {
			if (other.chartDataId != null)
				return false;
		} else if (!chartDataId.equals(other.chartDataId))
			return false;
		if (chartDataInfoId == null) {
			if (other.chartDataInfoId != null)
				return false;
		} else if (!chartDataInfoId.equals(other.chartDataInfoId))
			return false;
		return true;
	}

}
