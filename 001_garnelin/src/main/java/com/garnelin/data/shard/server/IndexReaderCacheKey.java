package com.garnelin.data.shard.server;

import com.garnelin.data.util.cache.CacheKey;

public class IndexReaderCacheKey implements CacheKey {

	private String indexName;

	public IndexReaderCacheKey(String indexName) {
		this.indexName = indexName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		IndexReaderCacheKey other = (IndexReaderCacheKey) obj;
		return indexName == null ? other.indexName == null : indexName.equals(other.indexName);
	}

	@Override
	public int hashCode() {
		return indexName == null ? 0 : indexName.hashCode();
	}

}
