/*
 * Holds loaded data parser classes in one shared in-memory cache, keyed per organization and class
 * name, created lazily on the first getInstance call.
 */
package com.garnelin.data.pattern;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

/**
 * Class for holding data parsers for specific organizations
 *
 */
public class DataParserClassCache  extends InMemoryCache {

	private static DataParserClassCache cache; 
	
	public DataParserClassCache() {
		// The third argument evaluates to 36,000,000, which is ten hours when counted in
		// milliseconds.
		super(4000, "DataParserClassCache", 1000 * 60 * 60 * 10, true);
	}
	
	public static Cache getInstance() {
		if (cache == null) cache = new DataParserClassCache();
		return cache;
	}
}
