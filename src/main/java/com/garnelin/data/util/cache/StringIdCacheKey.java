/*
 * Cache key compared by its id string: two keys are equal only when they have the exact same class
 * and equal ids, and null ids match each other.
 */
package com.garnelin.data.util.cache;

public class StringIdCacheKey implements CacheKey {

	private String id;

	public StringIdCacheKey(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		StringIdCacheKey other = (StringIdCacheKey) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
