package com.garnelin.data.shard.server;

import com.garnelin.data.input.SearchShardQuery;
import com.garnelin.data.output.ShardResultDataHolder;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.data.util.cache.ExternalCachableKey;
import com.garnelin.data.util.cache.ExternalCachableValue;
import com.garnelin.data.util.cache.InMemoryCache;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

/**
 * Class to do in memory caching of SearchResults. The class maintains two memory caches
 * for storing big and smaller results. Smaller results are those which contain results
 * less than the configured minimumResultsAddToInMemoryCacheThreshold.
 * Both caches are instance of InMemoryCache. The class also maintains a list of active searches which are
 * not yet completed. The list of active search is checked to make sure that the number of searches during a particular
 * point of time are not more than maximumParallelSearchesAllowed.
 * If we encounter a request for a completed search result which is in our memoryCaches but has not yet
 * been externally cached, we put it in our external cache. We maintain a cap on
 * the number of queries we keep for external cache lookups. The cap is at 10K and the search
 * result thus added to the external cache expires after 24 hours.
 */
public class SearchResultStatusAwareCache {
    private InMemoryCache inMemoryCache;
    private InMemoryCache smallerResultsinMemoryCache;
    private MemcachedClient externalCache;
    private boolean useExternalCache;
    private boolean useInMemoryCache;
    /**
     * Milliseconds a search instance may go without calling checkIfNewSearchIsPossible before its
     * active searches are dropped.
     */
    private int searchInstanceIdNoCheckTimeout = 6000;
    /**
     * Insertion-ordered and capped at 10000 by maintainExternalCacheKeys, oldest first out.
     * Guarded by its own lock, not by this object's.
     */
    private List<SearchShardQuery> externalCacheKeyList = new ArrayList<SearchShardQuery>();
    static Logger log = Logger.getLogger(SearchResultStatusAwareCache.class);
    //Searches whose results are not yet complete
    protected Map<ExternalCachableKey, ExternalCachableValue> activeSearchesMap = new HashMap<ExternalCachableKey, ExternalCachableValue>();
    private long maximumParallelSearchesAllowed;
    private long minimumResultsAddToInMemoryCacheThreshold;

    public SearchResultStatusAwareCache(boolean initializeExternalCache) {
        this.inMemoryCache = (InMemoryCache) SearchResultCache.getInstance();
        smallerResultsinMemoryCache = (InMemoryCache) SmallerSearchResultsCache.getInstance();
        Configuration configuration = Configuration.getInstance();
        minimumResultsAddToInMemoryCacheThreshold = configuration.getMinimumResultsAddToInMemoryCacheThreshold();
        this.useExternalCache = configuration.isUseExternalCacheForSearchResults();
        this.useInMemoryCache = configuration.isUseInMemoryCacheForSearchResults();
        // A Memcached connection error turns off the external cache for this instance instead of
        // failing construction.
        if(initializeExternalCache && useExternalCache) {
            try {
                externalCache = new MemcachedClient(
                        new InetSocketAddress[]{new InetSocketAddress(configuration.getMemcachedHost(), configuration.getMemcachedPort())});
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                log.error("Disabling external cache due to error");
                useExternalCache = false;
            }
        }
        long maxAllowed = configuration.getMaximumNumberOfParallelSearchesAllowedPerEngine();
        long maxEntriesPerShard = configuration.getMaxEntriesPerShard();
        long maxMemory = Runtime.getRuntime().maxMemory();
        boolean isSearchNode = configuration.isSearchApplicationNode();
        long numThreadsForSearchingIndex = configuration.getThreadsToSearchIndexPool();
        this.maximumParallelSearchesAllowed = getMaximumParallelSearchesAllowed(
                maxEntriesPerShard, maxAllowed, maxMemory, isSearchNode, numThreadsForSearchingIndex);

        log.info("===============================================================");
        log.info("maximumParallelSearchesAllowed:" + maximumParallelSearchesAllowed);
        log.info("===============================================================");
    }

    /**
     * Any configured value other than -1 is returned unchanged. For -1 the result is (maxMemory -
     * 256 MB) / (maxEntriesPerShard * 108 * multiplier), at least 1 and at most twice the thread
     * count; the multiplier is 2 on search nodes. Example: a 2 GB heap, 1000000 entries and a
     * search node give 1879048192 / 216000000 = 8, and with 3 threads this is capped to 6.
     */
    public long getMaximumParallelSearchesAllowed(long maxEntriesPerShard, long configuredMaxParallelSearches,
                                           long maxMemory, boolean searchNode, long numThreadsForSearchingIndex) {
        float multiplier = 1;
        if(searchNode) {
            multiplier = 2;
        }
        if(configuredMaxParallelSearches == -1) {
            //Calculate based on available memory
            log.info("Calculating number of parallel searches allowed based on available memory");
            maxMemory = maxMemory - (256 * 1024 * 1024);
            //Estimate of 108 bytes per result entry
            configuredMaxParallelSearches =  (long) (maxMemory /(maxEntriesPerShard * 108 * multiplier));
            if(configuredMaxParallelSearches <= 0) {
                configuredMaxParallelSearches = 1;
            }
            //Allow twice the number of index search threads
            int maxParallelSearchesAllowedBasedOnNumThreads = (int) (numThreadsForSearchingIndex * 2);
            if(configuredMaxParallelSearches > maxParallelSearchesAllowedBasedOnNumThreads) {
                //Cap by the size of the threadsToSearchIndexPool
                configuredMaxParallelSearches = maxParallelSearchesAllowedBasedOnNumThreads;
                log.info("Number of parallel searches configured based on " +
                        "threadsToSearchIndexPool:" + numThreadsForSearchingIndex + ", parallel searches allowed " +
                        "set to :" + configuredMaxParallelSearches);
            }
        }
        return configuredMaxParallelSearches;
    }


    public SearchResultStatusAwareCache() {
     this(true);
    }

    /**
     * Incomplete results are registered as active searches; complete ones also go to Memcached.
     * Both kinds enter the in-memory caches. The Memcached call runs outside the lock.
     */
    public void put(ExternalCachableKey newQueryKey, ShardResultDataHolder holder) {
        boolean resultsComplete = SearchEngineUtil.isSearchCompleted(holder.getShardResults());
        ExternalCachableValue eVal = new ExternalCachableValue(holder);
        synchronized (this) {
            if(!resultsComplete) {
                activeSearchesMap.put(newQueryKey, eVal);
            }
            putResultsToInMemoryCaches(holder.getOriginalQuery(), eVal, holder);
        }
        //Since this is an external cache operation, lets do it outside the synchronized block
        if(resultsComplete && useExternalCache) {
            addToExternalCache(holder.getOriginalQuery(), eVal);
        }
    }

    /**
     * Adds cached value to external cache. It is ensured that the cached value
     * have been flagged as externally cached.
     * @param key
     * @param eVal
     */
    protected void addToExternalCache(ExternalCachableKey key, ExternalCachableValue eVal) {
        PerformanceMonitor.startTime(SearchResultStatusAwareCache.class.getSimpleName() + ".addToExternalCache");
        try {
            eVal.setExternallyCached(true);
            // Memcached add stores only when the key is absent, so an existing entry is kept.
            // Expiry is 86400 seconds.
            externalCache.add(key.keyAsString(), 24 * 60 *60  /** 24 hours **/, eVal);
            maintainExternalCacheKeys(key);
        } finally {
            PerformanceMonitor.endTime(SearchResultStatusAwareCache.class.getSimpleName() + ".addToExternalCache");
        }
    }

    /**
     * Searches in  activeList to see whether a new search can be started or not.
     * Inactive or timed out searches are removed from the activeList first.
     * @param searchInstanceId id of the search instance making the request
     * @return boolean whether search is allowed or not
     */
    public synchronized boolean checkIfNewSearchIsPossible(String searchInstanceId) {
        long numActiveSearches = activeSearchesMap.size();
        Iterator iterator = activeSearchesMap.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<ExternalCachableKey, ExternalCachableValue> entry = (Map.Entry) iterator.next();
            ExternalCachableKey eKey = entry.getKey();
            ExternalCachableValue eVal = entry.getValue();
            SearchShardQuery searchShardQuery = (SearchShardQuery) eKey;
            ShardResultDataHolder holder = (ShardResultDataHolder) eVal.getCachedObject();
            // Entries of the polling instance get a fresh check time before the timeout test, so
            // an instance that keeps polling keeps its searches.
            if(searchShardQuery.getSearchInstanceId().equals(searchInstanceId)) {
                eVal.setSearchInstanceIdLastCheckTime(System.currentTimeMillis());
            }
            removeInactiveSearches(iterator, eVal, searchShardQuery);
        }

        /**
         * We now have a list of queries which are currently active and haven't timed out
         */
         long numActiveSearchesAfter = activeSearchesMap.size();
         log.info("Number of active searches maintained \n before:"
                 + numActiveSearches + " after:" + numActiveSearchesAfter
                 + " maxAllowed:" + maximumParallelSearchesAllowed);

         // Example: with a limit of 8 and 8 searches left after cleanup, this returns false.
         if(activeSearchesMap.size() < maximumParallelSearchesAllowed) {
             return true;
         }
         return false;
    }

    /**
     * Drops an entry created 40 s or more ago, or whose instance hasn't polled within
     * searchInstanceIdNoCheckTimeout ms (6000 by default). Removal goes through the iterator so
     * the caller's loop can continue.
     */
    private void removeInactiveSearches(Iterator iterator, ExternalCachableValue eVal, SearchShardQuery searchShardQuery) {
        int numSeconds = 40;
        boolean removeFromActiveSearch = false;
        if((System.currentTimeMillis() - eVal.getCreationTime()) >= numSeconds * 1000) {
            log.info("Removing searchResultHolder as it has been in active for more than "
                    + numSeconds +" seconds");
            removeFromActiveSearch = true;
        }
        /**
         * If no request came from the search instance for longer than searchInstanceIdNoCheckTimeout ms, we remove it
         */
        long timeSinceLastSearchInstanceCheck = (System.currentTimeMillis() - eVal.getSearchInstanceIdLastCheckTime());
        if(timeSinceLastSearchInstanceCheck > searchInstanceIdNoCheckTimeout) {
            log.info("No requests from searchInstanceId:" + searchShardQuery.getSearchInstanceId()
                    + " for  " + timeSinceLastSearchInstanceCheck + " ms, removeing searchResultHolder.");
            removeFromActiveSearch = true;
        }
        if(removeFromActiveSearch) {
            iterator.remove();
        }
    }

    /**
     * Looks for a cached result of the query: first among the active searches, then for a
     * {@code SearchShardQuery} with super set of values in query in the smaller and bigger
     * in-memory caches, and finally in the external cache.
     * @param query SearchShardQuery
     * @return {@code ShardResultDataHolder}
     */
    public ShardResultDataHolder findCachedSuperSetResult(SearchShardQuery query)  {
        synchronized (this) {
            // Active searches match only on an equal query; superset matching applies only to the
            // caches below.
            ExternalCachableValue activeSearcheVal = activeSearchesMap.get(query);
            if(activeSearcheVal != null) {
                addToExternalCacheIfPossible(activeSearcheVal);
                return (ShardResultDataHolder) activeSearcheVal.getCachedObject();
            }
            Set<CacheKey> smallCacheKeySet = smallerResultsinMemoryCache.getCacheMap().keySet();
            SearchShardQuery superSetQuery = findSuperSetQuery(smallCacheKeySet, query);
            if(superSetQuery != null) {
                ExternalCachableValue externalCachableValue = 
                        (ExternalCachableValue) smallerResultsinMemoryCache.get(superSetQuery);
                if(externalCachableValue != null) {
                    addToExternalCacheIfPossible(externalCachableValue);
                    return (ShardResultDataHolder) externalCachableValue.getCachedObject();
                }
            }
            Set<CacheKey> bigCacheKeySet = inMemoryCache.getCacheMap().keySet();
            superSetQuery = findSuperSetQuery(bigCacheKeySet, query);
            if(superSetQuery != null) {
                ExternalCachableValue externalCachableValue = (ExternalCachableValue) inMemoryCache.get(superSetQuery);
                if(externalCachableValue != null) {
                    addToExternalCacheIfPossible(externalCachableValue);
                    return (ShardResultDataHolder) externalCachableValue.getCachedObject();
                }
            }
        }

        // Runs outside the lock. A hit is also put into the in-memory caches.
        if(useExternalCache) {
            ExternalCachableValue externalCachableValue = getValueFromExternalCache(query);
            if(externalCachableValue != null) {
                log.info("External cache HIT for key:" + query.keyAsString());
                ShardResultDataHolder holder = (ShardResultDataHolder) externalCachableValue.getCachedObject() ;
                putResultsToInMemoryCaches(holder.getOriginalQuery(), externalCachableValue, holder);
                return holder;
            }
        }
        return null;
    }

    /**
     * Adds a {@code ExternalCachableValue} to external cache, only if possible
     * @param externalCachableValue ExternalCachableValue to add
     */
    public void addToExternalCacheIfPossible(ExternalCachableValue externalCachableValue) {
        if(externalCachableValue != null
                && !externalCachableValue.isExternallyCached()
                && useExternalCache) {
            ShardResultDataHolder holder = (ShardResultDataHolder) externalCachableValue.getCachedObject() ;
            if(SearchEngineUtil.isSearchCompleted(holder.getShardResults())) {
                SearchShardQuery key = holder.getOriginalQuery();
                addToExternalCache(key, externalCachableValue);
            }
        }
    }

    /**
     * Returns the first match in iteration order. A query that populates log data matches only the
     * same search with identical start and end numbers. Other queries accept any cached query for
     * which isArgumentASubset holds.
     */
    private SearchShardQuery findSuperSetQuery(Collection keys, SearchShardQuery query) {
        Iterator iterator = keys.iterator();
        while(iterator.hasNext()) {
            SearchShardQuery cachedQuery = (SearchShardQuery) iterator.next();
            if(query.isPopuateLogData()) {
                if(cachedQuery.isSameSearch(query)) {
                    if(cachedQuery.getStartNumber() == query.getStartNumber()
                        && cachedQuery.getEndNumber() == query.getEndNumber()) {
                        return cachedQuery;
                    }
                }
                continue;
            }
            if(cachedQuery.isArgumentASubset(query)) {
                return cachedQuery;
            }
        }
        return null;
    }

    /**
     * Puts the result into the bigger in-memory cache when it has at least
     * minimumResultsAddToInMemoryCacheThreshold results, otherwise into the smaller one.
     * @param key ExternalCachableKey
     * @param eVal
     */
    private void putResultsToInMemoryCaches(ExternalCachableKey key, ExternalCachableValue eVal, ShardResultDataHolder holder) {
        // Nothing is stored when in-memory caching is off. Example: with a threshold of 100, a
        // result count of 100 goes to the bigger cache and 99 to the smaller one.
        if(useInMemoryCache) {
            if(holder.getTotalResultCount() >= minimumResultsAddToInMemoryCacheThreshold) {
                //Build up inMemoryCache
                inMemoryCache.put(key, eVal);
            } else {
                smallerResultsinMemoryCache.put(key, eVal);
            }
        }
    }

    /**
     * Returns the results from the in-memory caches ONLY
     * @param key ExternalCachableKey
     * @return ExternalCachableValue
     */
    public ExternalCachableValue getResultsFromInMemoryCaches(ExternalCachableKey key) {
        ExternalCachableValue eVal = null;
        eVal = (ExternalCachableValue) inMemoryCache.get(key);
        if(eVal == null) { //Nothing has been found so far
            eVal = (ExternalCachableValue) smallerResultsinMemoryCache.get(key);
        }
        return eVal;
    }
    
    /**
     * Returns the result from external cache
     * @param key ExternalCachableKey
     * @return ExternalCachableValue
     */
    protected ExternalCachableValue getValueFromExternalCache(ExternalCachableKey key) {
        PerformanceMonitor.startTime(SearchResultStatusAwareCache.class.getSimpleName() + ".getValueFromExternalCache");
        SearchShardQuery superSetQuery;
        synchronized (externalCacheKeyList) {
            superSetQuery = findSuperSetQuery(externalCacheKeyList, (SearchShardQuery) key);
        }
        if(superSetQuery != null) {
            // A superset key found in the list replaces the query key for the Memcached lookup.
            key = superSetQuery;
        }
        try {
            ExternalCachableValue value = (ExternalCachableValue) externalCache.get(key.keyAsString());
            //This will make sure that if a query on external cache is hit, we do see it
            //in superset queries for the next search
            if(superSetQuery == null && value != null) {
                // Only exact-key hits are recorded; superset keys are already in the list.
                maintainExternalCacheKeys(key);
            }
            return value;
        } finally {
            PerformanceMonitor.endTime(SearchResultStatusAwareCache.class.getSimpleName() + ".getValueFromExternalCache");
        }
    }

    private void maintainExternalCacheKeys(ExternalCachableKey key) {
        synchronized (externalCacheKeyList) {
            externalCacheKeyList.add((SearchShardQuery) key);
            // Duplicates are not filtered and each one counts toward the cap. The 10001st add
            // drops the oldest key.
            if(externalCacheKeyList.size() > 10000) {
                externalCacheKeyList.remove(0);
            }
        }
    }

    /**
     * This method removes search from the activeList and adds the cached value
     * to external cache if possible.
     * @param key
     */
    public synchronized void removeFromActiveListAndAddToExternalCache(ExternalCachableKey key) {
        // A key that isn't active gives null, which addToExternalCacheIfPossible ignores.
        ExternalCachableValue value = activeSearchesMap.remove(key);
        addToExternalCacheIfPossible(value);
        log.info("Number of active searches after removal:"  + activeSearchesMap.size());
    }

    /**
     * Removes the key from both in-memory caches and, if enabled, from Memcached. Active searches
     * are left alone.
     */
    public void remove(ExternalCachableKey key) {
        removeResultsFromInMemoryCaches(key);
        if(useExternalCache)
            externalCache.delete(key.keyAsString());
    }

    private void removeResultsFromInMemoryCaches(ExternalCachableKey key) {
        synchronized (this) {
            inMemoryCache.remove(key);
            smallerResultsinMemoryCache.remove(key);
        }
    }

    protected InMemoryCache getInMemoryCache() {
        return inMemoryCache;
    }

    protected InMemoryCache getSmallInMemoryCache() {
        return  smallerResultsinMemoryCache;
    }

    /**
     * Returns the live map, which this object's lock guards.
     */
    public Map<ExternalCachableKey,ExternalCachableValue> getActiveSearchesMap() {
        return activeSearchesMap;
    }

    public int getSearchInstanceIdNoCheckTimeout() {
        return searchInstanceIdNoCheckTimeout;
    }

    public void setSearchInstanceIdNoCheckTimeout(int searchInstanceIdNoCheckTimeout) {
        this.searchInstanceIdNoCheckTimeout = searchInstanceIdNoCheckTimeout;
    }

    public void shutDown() {
        if(externalCache != null) {
            externalCache.shutdown();
        }
    }
}
