package com.garnelin.data.shard.server;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

import org.apache.log4j.Logger;

/**
 *  The Cache which is used to store the results of a search on a shard. This cache will also cache
 *  results for searches which are not completed.
 */
public class SearchResultCache extends InMemoryCache {
    private static int cacheSize;
    static Logger log = Logger.getLogger(SearchResultCache.class);

    static {
        long totalHeapMemory = Runtime.getRuntime().maxMemory();
        cacheSize = (int) (totalHeapMemory / 2 / (20 * 1024 * 1024));
        cacheSize = (int) (cacheSize * 0.80);
    }

    //Entries expire after 30 mins.
    private static SearchResultCache cache = new SearchResultCache();

    public SearchResultCache() {
        // The third argument is 30 * 60 * 1000 = 1,800,000 ms, the 30-minute expiry noted on the
        // instance field.
        super(200, "SearchResultCache", 30 * 60 * 1000, true);
    }

    /**
     * Returns the instance built at class load; the public constructor can still create others.
     */
    public static Cache getInstance() {
        return cache;
    }
}
