/*
 * Cache key pairing an auth token with a data collection name. Two keys match when the tokens are
 * equal and the collection names are equal or both null.
 */
package com.garnelin.data.hub;

import com.garnelin.data.util.cache.CacheKey;

import java.util.Objects;

public class AuthCacheKey implements CacheKey {

	private String authToken; 
	private String dataCollectionName; 
	
	public AuthCacheKey ( String token, String dataCollectionName ) {
		this.authToken = token; 
		this.dataCollectionName = dataCollectionName; 
	}
	
	@Override
	public boolean equals(Object obj) {
	
		AuthCacheKey other  = (AuthCacheKey) obj;
		
		if( authToken.equals(other.authToken) && Objects.equals(dataCollectionName, other.dataCollectionName) ) 
			return true;
		else
			return false;
	}
	
	@Override
	public int hashCode() {
		// Sums the two hashes, so keys that are equal by equals always share a hash code.
		return authToken.hashCode() + Objects.hashCode(dataCollectionName); 
	}
}
