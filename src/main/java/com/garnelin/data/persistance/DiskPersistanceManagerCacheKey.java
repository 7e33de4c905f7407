/*
 * Turns a path into a cache key by passing it unchanged to the StringIdCacheKey constructor.
 */
package com.garnelin.data.persistance;

import com.garnelin.data.util.cache.StringIdCacheKey;

public class DiskPersistanceManagerCacheKey extends StringIdCacheKey {

	public DiskPersistanceManagerCacheKey(String path) {
		super(path);
	}
}
