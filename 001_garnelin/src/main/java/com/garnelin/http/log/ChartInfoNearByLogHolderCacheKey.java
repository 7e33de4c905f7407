package com.garnelin.http.log;

import com.garnelin.data.util.cache.CacheKey;

public class ChartInfoNearByLogHolderCacheKey implements CacheKey {

	private String chartInfoId;

	public ChartInfoNearByLogHolderCacheKey(String chartInfoId) {
		this.chartInfoId = chartInfoId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((chartInfoId == null) ? 0 : chartInfoId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChartInfoNearByLogHolderCacheKey other = (ChartInfoNearByLogHolderCacheKey) obj;
		if (chartInfoId == null) {
			if (other.chartInfoId != null)
				return false;
		} else if (!chartInfoId.equals(other.chartInfoId))
			return false;
		return true;
	}

}
