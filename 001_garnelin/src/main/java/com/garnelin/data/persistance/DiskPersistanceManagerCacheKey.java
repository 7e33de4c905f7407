package com.garnelin.data.persistance;

import com.garnelin.data.util.cache.CacheKey;

public class DiskPersistanceManagerCacheKey implements CacheKey {
	private String path;

	public DiskPersistanceManagerCacheKey(String path) {
		this.path = path;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DiskPersistanceManagerCacheKey other = (DiskPersistanceManagerCacheKey) obj;
		return path == null ? other.path == null : path.equals(other.path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
