/*
 * Removes an entry from the shared authentication token cache, finding it by a key built from a
 * token and a data collection name.
 */
package com.garnelin.data.util.cache;

import com.garnelin.data.hub.AuthCacheKey;
import com.garnelin.data.hub.AuthenticateTokenCache;

public class CacheManager
{
    private static AuthenticateTokenCache authenticateTokenCache = (AuthenticateTokenCache) AuthenticateTokenCache
          .getInstance();
    
    public static void removeFromAuthenticationCache(String token, String dataCollectionName) {
        CacheKey key = new AuthCacheKey(token, dataCollectionName);
        authenticateTokenCache.remove(key);
    }
}
