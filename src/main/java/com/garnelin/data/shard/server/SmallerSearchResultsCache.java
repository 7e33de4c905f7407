/*
 * Provides one process-wide in-memory cache instance, created when the class loads, which
 * getInstance returns to every caller.
 */
package com.garnelin.data.shard.server;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

import org.apache.log4j.Logger;

public class SmallerSearchResultsCache extends InMemoryCache {
    static Logger log = Logger.getLogger(SmallerSearchResultsCache.class);
    public SmallerSearchResultsCache() {
        // 10 * 60 * 1000 is ten minutes expressed in milliseconds.
        super(200, "SmallerSearchResultsCache", 10 * 60 * 1000, true);
    }

    private static SmallerSearchResultsCache cache = new SmallerSearchResultsCache();

    public static Cache getInstance() {
        return cache;
    }
}
