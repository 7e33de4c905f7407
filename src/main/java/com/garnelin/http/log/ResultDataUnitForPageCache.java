/*
 * One shared instance is built when the class loads, passing 20000, the class's simple name, -1
 * and true to InMemoryCache. getInstance returns it as a Cache.
 */
package com.garnelin.http.log;

import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.InMemoryCache;

public class ResultDataUnitForPageCache extends InMemoryCache {
	private static ResultDataUnitForPageCache cache;
	static {
		if (cache == null) {
			cache = new ResultDataUnitForPageCache();
		}
	}

	public ResultDataUnitForPageCache() {
		super(20000, ResultDataUnitForPageCache.class.getSimpleName(), -1, true);
	}

	public static Cache getInstance() {
		return cache;
	}

}
