/*
 * Cache key made of organization id, data source name and data collection id; two keys are equal
 * only when all three strings match.
 */
package com.garnelin.data.hub;

import com.garnelin.data.util.cache.CacheKey;

public class DataSourceInfoCacheKey implements CacheKey {

	private String organizationId ;
	private String dataCollectionId;
	private String dataSourceName ;

	/**
	 * Arguments come in the order organization, source name, collection, unlike the field order.
	 */
	public DataSourceInfoCacheKey (String organizationId, String dataSourceName, String dataCollectionId) {
		this.organizationId = organizationId;
		this.dataSourceName = dataSourceName;
		this.dataCollectionId = dataCollectionId;
	}

	@Override
	public boolean equals(Object obj) {
		DataSourceInfoCacheKey compareTo = (DataSourceInfoCacheKey) obj;
		if ( organizationId.equals(compareTo.organizationId) 
		&&  dataCollectionId.equals(compareTo.dataCollectionId)
		&&  dataSourceName.equals(compareTo.dataSourceName)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Summing keeps equal keys on equal hashes; keys that only swap values between fields also
		// collide, but equals tells them apart.
		return organizationId.hashCode() + dataSourceName.hashCode() + dataCollectionId.hashCode();
	}


}
