/*
 * Cache key built from an item id and its persistance type. Two keys are equal when both parts are
 * equal, with null matching null, and hashCode hashes the same two parts, so equal keys land in
 * the same bucket.
 */
package com.garnelin.http.user.node.json.cache;

import com.garnelin.data.util.cache.CacheKey;

import java.util.Objects;

public class UserItemCacheKey implements CacheKey {

	private String id;
	private String persistanceType;

	public UserItemCacheKey(String id, String persistanceType) {
		this.id = id;
		this.persistanceType = persistanceType;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UserItemCacheKey)) {
			return false;
		}
		UserItemCacheKey other = (UserItemCacheKey) obj;
		return Objects.equals(id, other.id) && Objects.equals(persistanceType, other.persistanceType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, persistanceType);
	}
}
