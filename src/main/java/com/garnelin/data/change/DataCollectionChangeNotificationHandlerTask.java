/*
 * Applies a received data collection change to this hub. It fetches the organization from the user
 * node service to learn its tape main disk, then rebuilds the tape id from that disk, the
 * normalized collection name, the organization id and the anonymous flag. If a tape state exists
 * for that id, its cached search index JSON is replaced. Requests without a search index JSON are
 * ignored, and any exception is printed rather than thrown, so call still returns TRUE.
 */
package com.garnelin.data.change;

import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;

import org.apache.log4j.Logger;

public class DataCollectionChangeNotificationHandlerTask extends DataChangeNotificationHandlerTask {
	
	private RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();
	static Logger log = Logger.getLogger(DataCollectionChangeNotificationHandlerTask.class);

	@Override
	public void notifyChange(DataChangeNotificationRequest request) {
		
		try {	 
			if(request.getChangedSearchIndexJson() != null) {
				SearchIndexJson searchIndexJson = request.getChangedSearchIndexJson(); 
				String dataCollectionNameNormalized = DataHubUtil.getNormalizedDataCollectionName(searchIndexJson.getName());
				UserNodeGetOrganizationResponseJson organizationResponse = UserNodeServiceClient.getOrganization(request.getOrganizationId(), true);
				String queueId = DataHubQueueManager.getTapeId(organizationResponse.getOrganizationJson().getTapeMainDisk(), dataCollectionNameNormalized, request.getOrganizationId(), request.isAnonymous());
				
				TapeState queState = holder.getTapeState(queueId);
				if(queState != null) {
					log.info("handling datacollection data change for:"+queueId);
					queState.setSearchIndexJsonCached(searchIndexJson);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
