package com.garnelin.data.util.cache;

/**
 * This is only a marker type with no methods, so nothing enforces the rule below.
 */
public interface CacheKey {
	
	// All cache keys must implement the hashCode() and equals() methods.
	// The hashCode will be used to identify entries in a HashMap.
	// The equals method is used when you want to compare two keys.

}
