/*
 * Applies a received organization change to local caches. For each search index the organization
 * lists, it rebuilds that collection's tape id and, if a tape state exists, puts in the new
 * organization JSON. It then looks up the authentication cache entry keyed by the organization's
 * auth token and the collection name, and updates that entry too. Requests without an organization
 * JSON are ignored.
 */
package com.garnelin.data.change;

import com.garnelin.data.hub.AuthCacheKey;
import com.garnelin.data.hub.AuthCacheValue;
import com.garnelin.data.hub.AuthenticateTokenCache;
import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.util.List;

import org.apache.log4j.Logger;

public class OrganizationChangeNotificationHandlerTask extends DataChangeNotificationHandlerTask {

	private DataHubQueueManager dataHubQueueManager = DataHubQueueManager.getInstance();
	private RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();
	private Cache authTokenCache = AuthenticateTokenCache.getInstance();
	static Logger log = Logger.getLogger(OrganizationChangeNotificationHandlerTask.class);
	
	@Override
	public void notifyChange(DataChangeNotificationRequest request) {

		if (request.getChangedOrganizationJson() != null) {
			OrganizationJson orgJson = request.getChangedOrganizationJson();
			List<SearchIndexJson> searchIndexList = orgJson.getSearchIndexList();
			
			log.info("handling organization data change for "+orgJson);
			
			for (SearchIndexJson searchIndexJson : searchIndexList) {
				String tapeId = DataHubQueueManager.getTapeId(
						orgJson.getTapeMainDisk(),
						DataHubUtil.getNormalizedDataCollectionName(searchIndexJson.getName()), request.getOrganizationId(), request.isAnonymous());
				
				TapeState queState = holder.getTapeState(tapeId);
				
				// A collection with no tape state here skips only this update; the auth cache is
				// still checked for it.
				if(queState != null) {
					queState.setOrganizationJsonCached(orgJson);
				}
				
				// The token depends only on the organization id, so it is the same on every pass,
				// and only the collection name changes the key.
				String authToken = EncryptUtil.getAuthToken(orgJson.getId());
				CacheKey key = new AuthCacheKey(authToken, searchIndexJson.getName());
				AuthCacheValue authCacheValue = (AuthCacheValue)authTokenCache.get(key);
				if(authCacheValue != null)
					authCacheValue.setOrganizationJson(orgJson);
			}
		}
	}
}
