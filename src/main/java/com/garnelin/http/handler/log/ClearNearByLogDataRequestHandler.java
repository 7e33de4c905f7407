/*
 * Handles a request that drops one chart's nearby-log holder from the shared NearByLogHolderCache
 * and reports how many nearby results that holder had. The chartInfoId parameter is turned into a
 * cache key. If a holder is found, its result count goes into a ClearNearbyLogDataResponse before
 * the entry is removed. The response is then written as JSON, and one lazily created instance
 * serves every request.
 */
package com.garnelin.http.handler.log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.log.ChartInfoNearByLogHolderCacheKey;
import com.garnelin.http.log.NearByLogHolderCache;
import com.garnelin.http.log.NearbyLogDataHolder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ClearNearByLogDataRequestHandler extends RequestHandler {

	private Gson gson = null;
	private NearByLogHolderCache nearbyLogDataCache = NearByLogHolderCache
			.getInstance();

	Logger  log = Logger.getLogger(getClass().getName());

	public ClearNearByLogDataRequestHandler() {
		gson = new GsonBuilder().create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res,String action) {

		ClearNearbyLogDataResponse response = new ClearNearbyLogDataResponse();
		String chartInfoId = (String)req.getParameter("chartInfoId");

		NearbyLogDataHolder holder = (NearbyLogDataHolder) nearbyLogDataCache
				.get(new ChartInfoNearByLogHolderCacheKey(
						chartInfoId));
		// When nothing is cached for this chart, nothing is removed and numResults keeps its
		// default of 0, so the client still gets a valid JSON reply.
		if (holder!=null) {
			// The count must be read before removal, because the holder can no longer be reached
			// through the cache afterwards.
			int numResults = holder.getNearByResults().size();
			response.setNumResults(numResults);
			nearbyLogDataCache.remove(new ChartInfoNearByLogHolderCacheKey(
					chartInfoId));
		}

		String json = gson.toJson(response);
		log.debug(json);

		res.setContentType("javascript/json");
		try {
			res.getWriter().write(json);
		} catch (IOException e) {
            log.error(e.getMessage(), e);
		}
	}

	private static ClearNearByLogDataRequestHandler handler;

	/**
	 * Creates the handler on the first call and returns that same instance on later calls.
	 */
	public static RequestHandler getInstance() {
		if (null == handler) {
			handler = new ClearNearByLogDataRequestHandler();
		}
		return handler;
	}
}
