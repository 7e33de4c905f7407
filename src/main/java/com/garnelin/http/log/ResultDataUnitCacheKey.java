/*
 * Cache key built from a log data identifier and a session id. Keys are equal only when both parts
 * match, with nulls compared safely, so the same entry seen in two sessions gets two keys.
 * Objects.hash over the same two fields keeps the hash consistent with equals.
 */
package com.garnelin.http.log;

import com.garnelin.data.util.cache.CacheKey;

import java.util.Objects;

public class ResultDataUnitCacheKey implements CacheKey {

	private String logDataIdentifier;
	private String sessionId;

	public ResultDataUnitCacheKey(String logDataIdentifier, String sessionId) {
		this.logDataIdentifier = logDataIdentifier;
		this.sessionId = sessionId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(logDataIdentifier, sessionId);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ResultDataUnitCacheKey other = (ResultDataUnitCacheKey) obj;
		return Objects.equals(logDataIdentifier, other.logDataIdentifier) && Objects.equals(sessionId, other.sessionId);
	}
}
