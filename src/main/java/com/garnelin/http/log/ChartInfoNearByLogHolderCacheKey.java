/*
 * StringIdCacheKey on a chart info id; it never equals a plain StringIdCacheKey with the same id.
 */
package com.garnelin.http.log;

import com.garnelin.data.util.cache.StringIdCacheKey;

public class ChartInfoNearByLogHolderCacheKey extends StringIdCacheKey {

	public ChartInfoNearByLogHolderCacheKey(String chartInfoId) {
		super(chartInfoId);
	}
}
