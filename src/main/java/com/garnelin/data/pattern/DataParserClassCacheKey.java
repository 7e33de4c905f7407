/*
 * Cache key that identifies a loaded parser class by its class name together with the organization
 * id, so each organization keeps its own copy of a class.
 */
package com.garnelin.data.pattern;

import com.garnelin.data.util.cache.CacheKey;

public class DataParserClassCacheKey implements CacheKey{
	
	private String className;
	private String orgId;
	
	public DataParserClassCacheKey(String className, String orgId) {
		this.className = className;
		this.orgId = orgId;
	}

	@Override
	public boolean equals(Object obj) {
		DataParserClassCacheKey other = (DataParserClassCacheKey)obj;
		if (className.equals(other.className) && orgId.equals(other.orgId)) return true;
		return false;
	}

	@Override
	public int hashCode() {
		// Adds both hashes, which matches equals comparing both fields; keys that differ only in
		// which field holds which string get the same hash.
		return className.hashCode() + orgId.hashCode();
	}
}
