/*
 * Gathers every cache registered in CacheUtil.createdCaches into a new list, casting each one to
 * InMemoryCache, so any other Cache type there causes a ClassCastException.
 */
package com.garnelin.admin;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.CacheUtil;
import com.garnelin.data.util.cache.InMemoryCache;

import java.util.ArrayList;
import java.util.List;

public class AdminUtils {
  public static List<InMemoryCache> getUsedInMemoryCaches() {
    List<InMemoryCache> caches = new ArrayList<>();
    for (Cache cache : CacheUtil.createdCaches) {
      caches.add((InMemoryCache) cache);
    }
    return caches;
  }
  
}
