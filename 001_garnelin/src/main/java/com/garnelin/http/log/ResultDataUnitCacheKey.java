package com.garnelin.http.log;

import com.garnelin.data.util.cache.CacheKey;

public class ResultDataUnitCacheKey implements CacheKey {

	private String logDataIdentifier;
	private String sessionId;

	public ResultDataUnitCacheKey(String logDataIdentifier, String sessionId) {
		this.logDataIdentifier = logDataIdentifier;
		this.sessionId = sessionId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((logDataIdentifier == null) ? 0 : logDataIdentifier.hashCode());
		result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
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
		ResultDataUnitCacheKey other = (ResultDataUnitCacheKey) obj;
		if (logDataIdentifier == null) {
			if (other.logDataIdentifier != null)
				return false;
		} else if (!logDataIdentifier.equals(other.logDataIdentifier))
			return false;
		if (sessionId == null) {
			if (other.sessionId != null)
				return false;
		} else if (!sessionId.equals(other.sessionId))
			return false;
		return true;
	}

}
