/*
 * Identifies a cached per-shard search result by three strings: search instance id, shard id and
 * engine host:port. equals and hashCode both use all three fields, and two nulls count as equal,
 * so keys built from the same strings match in a hash-based cache.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.util.cache.CacheKey;

public class SearchInstanceCacheKey implements CacheKey {

	/**
	 * There are no setters, so a key's hash cannot change while it sits in a cache.
	 */
	private String searchInstanceId;
	private String shardId;
	private String searchEngineHostAndPort;

	@Override
	public int hashCode () {
		final int prime = 31;
		int result = 1;
		// The 31-multiplier combination gives a null field the value 0, which is consistent with
		// equals treating two nulls as equal.
		result = prime * result + ((searchEngineHostAndPort == null) ? 0 : searchEngineHostAndPort.hashCode ());
		result = prime * result + ((searchInstanceId == null) ? 0 : searchInstanceId.hashCode ());
		result = prime * result + ((shardId == null) ? 0 : shardId.hashCode ());
		return result;
	}


	public SearchInstanceCacheKey (String searchInstanceId,String shardId,String searchEngineHostAndPort) {
		this.searchInstanceId = searchInstanceId;
		this.shardId = shardId;
		this.searchEngineHostAndPort = searchEngineHostAndPort;
	}


	@Override
	public boolean equals (Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals an instance of this
		// class.
		if (getClass () != obj.getClass ())
			return false;
		SearchInstanceCacheKey other = (SearchInstanceCacheKey) obj;
		if (searchEngineHostAndPort == null) {
			if (other.searchEngineHostAndPort != null)
				return false;
		} else if (!searchEngineHostAndPort.equals (other.searchEngineHostAndPort))
			return false;
		if (searchInstanceId == null) {
			if (other.searchInstanceId != null)
				return false;
		} else if (!searchInstanceId.equals (other.searchInstanceId))
			return false;
		if (shardId == null) {
			if (other.shardId != null)
				return false;
		} else if (!shardId.equals (other.shardId))
			return false;

		return true;
	}

}
