/*
 * Entry wrapper that InMemoryCache stores, carrying the value, the time it was added and its
 * lifetime in ms, which get compares against the current time.
 */
package com.garnelin.data.util.cache;

import java.io.Serializable;

public class InMemoryCacheValue implements Serializable
{
   private static final long serialVersionUID = 1L;

   private long cacheAdditionTime;

   /**
    * An entry counts as expired once the current time minus cacheAdditionTime reaches this value,
    * and -1 means it never expires; e.g. an entry added at 1000 with 500 is expired when read at
    * 1500.
    */
   private long timeToExpire;

   private Object cachedObject;

   /**
    * This flag signifies that the data being cached was created by this cache.
    */
   private boolean objectCreatedByCache;

   public InMemoryCacheValue(long cacheAdditionTime, long timeToExpire, Object cachedObject)
   {
      this.cacheAdditionTime = cacheAdditionTime;
      this.timeToExpire = timeToExpire;
      this.cachedObject = cachedObject;
   }

   @Override
   public String toString()
   {
      return "addedToCacheAt:" + cacheAdditionTime + " timeToExpire:" + timeToExpire + " cachedObject:" + cachedObject;
   }

   public long getCacheAdditionTime()
   {
      return cacheAdditionTime;
   }

   public void setCacheAdditionTime(long cacheAdditionTime)
   {
      this.cacheAdditionTime = cacheAdditionTime;
   }

   public long getTimeToExpire()
   {
      return timeToExpire;
   }

   public void setTimeToExpire(long timeToExpire)
   {
      this.timeToExpire = timeToExpire;
   }

   public Object getCachedObject()
   {
      return cachedObject;
   }

   public void setCachedObject(Object cachedObject)
   {
      this.cachedObject = cachedObject;
   }

   public boolean isObjectCreatedByCache()
   {
      return objectCreatedByCache;
   }

   /**
    * When true, InMemoryCache.get returns the unwrapped object; when false, it returns this
    * wrapper itself.
    */
   public void setObjectCreatedByCache(boolean objectCreatedByCache)
   {
      this.objectCreatedByCache = objectCreatedByCache;
   }

}
