package com.garnelin.data.util.cache;

/**
 * Keys stored in the external cache need this string form as well as equals and hashCode.
 */
public interface ExternalCachableKey extends CacheKey {
	
	// A representation of the key that is used in the external cache.
	public String keyAsString();
	
}
