/*
 * Turns an index name into a cache key by passing it unchanged to the StringIdCacheKey
 * constructor.
 */
package com.garnelin.data.shard.server;

import com.garnelin.data.util.cache.StringIdCacheKey;

public class IndexReaderCacheKey extends StringIdCacheKey {

	public IndexReaderCacheKey(String indexName) {
		super(indexName);
	}
}
