package com.garnelin.data.dashboard;

import com.garnelin.data.util.cache.CacheKey;

public class DashChartDataCacheKey implements CacheKey {
	private String dashChartDataId;

	public DashChartDataCacheKey(String dashChartDataId) {
		this.dashChartDataId = dashChartDataId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DashChartDataCacheKey other = (DashChartDataCacheKey) obj;
		return dashChartDataId == null ? other.dashChartDataId == null : dashChartDataId.equals(other.dashChartDataId);
	}

	@Override
	public int hashCode() {
		return dashChartDataId == null ? 0 : dashChartDataId.hashCode();
	}
}
