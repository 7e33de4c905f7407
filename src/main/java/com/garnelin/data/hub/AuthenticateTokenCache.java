/*
 * Process-wide InMemoryCache singleton named AuthenticateTokenCache. It is built once when the
 * class loads, with the arguments 10000, -1L and true, and getInstance returns it.
 */
package com.garnelin.data.hub;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

public class AuthenticateTokenCache extends InMemoryCache {
	public AuthenticateTokenCache() {
		super(10000, "AuthenticateTokenCache", -1L, true);
	}
	
	private static AuthenticateTokenCache cache = new AuthenticateTokenCache(); 
	
	public static Cache getInstance() {
		return cache;
	}
	
	
}
