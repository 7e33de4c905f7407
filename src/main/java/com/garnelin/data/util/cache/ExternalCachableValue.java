/*
 * Serializable wrapper that holds a cached object together with its creation time, an
 * externally-cached flag and a last-check timestamp.
 */
package com.garnelin.data.util.cache;

import java.io.Serializable;

public class ExternalCachableValue implements Serializable
{
   private static final long serialVersionUID = 1L;

   private Object cachedObject;
   
   /**
    * False until setExternallyCached is called, since the constructor does not set it.
    */
   private boolean externallyCached;
   
   private long creationTime;

   /**
    * Starts equal to creationTime and changes only through its setter.
    */
   private long searchInstanceIdLastCheckTime;

   /**
    * Accepts any object, including null; creationTime is fixed here and has no setter.
    */
   public ExternalCachableValue(Object cachedObject)
   {
      this.cachedObject = cachedObject;
      this.creationTime = System.currentTimeMillis();
      searchInstanceIdLastCheckTime = this.creationTime;
      
   }
   public Object getCachedObject()
   {
      return cachedObject;
   }

   public void setCachedObject(Object cachedObject)
   {
      this.cachedObject = cachedObject;
   }

   public boolean isExternallyCached()
   {
      return externallyCached;
   }

   public void setExternallyCached(boolean externallyCached)
   {
      this.externallyCached = externallyCached;
   }
   
   public long getCreationTime()
   {
      return creationTime;
   }
   public long getSearchInstanceIdLastCheckTime()
   {
      return searchInstanceIdLastCheckTime;
   }
   public void setSearchInstanceIdLastCheckTime(long searchInstanceIdLastCheckTime)
   {
      this.searchInstanceIdLastCheckTime = searchInstanceIdLastCheckTime;
   }
   
   
   
   
   
}
