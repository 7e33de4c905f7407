/*
 * Sends a data collection change to the organization's data hubs. getHostsToNotify returns the
 * organization's data hub list, and notifyChanges wraps the search index JSON and ids in a
 * DataChangeNotificationRequest, serializes it once, and posts it as the "json" form field to each
 * host's notifyDataChange action.
 */
package com.garnelin.data.change;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.HostInfo;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class DataCollectionChangeNotifierTask extends DataChangeNotifierTask {

	private Gson gson = null;

	Logger log = Logger.getLogger(getClass().getName());	
	public DataCollectionChangeNotifierTask() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();		
	}
	
	@Override
	public List<HostInfoJson> getHostsToNotify() {
		OrganizationJson organization = getOrganization();
		List<HostInfoJson> hosts = organization.getDataHubs();
		return hosts;
	}
	
	@Override
	public void notifyChanges(String changedDataId, String changedDataType, String changedDataClass, OrganizationJson organization, Object changedData, List<HostInfoJson> hosts, CloseableHttpClient httpClient) {
		DataChangeNotificationRequest request = new DataChangeNotificationRequest();
		request.setChangedSearchIndexJson((SearchIndexJson)changedData);
		request.setChangedDataClass(changedDataClass);
		request.setChangedDataId(changedDataId);
		request.setChangedDataType(changedDataType);
		request.setOrganizationId(organization.getId());
		request.setAnonymous(organization.isAnonymous());

		String jsonStr = gson.toJson(request);
		for(HostInfoJson hostInfoJson : hosts) {
			
			// Disabled hosts are skipped before logging, while hosts whose type is not a data hub
			// are logged but not posted to.
			if(hostInfoJson.isDisabled()) {
				continue;
			}
			
			String host = hostInfoJson.getHostName() + ":" + hostInfoJson.getPort();
			log.info("Notify host:" + host + " of data change to:" + request.getChangedDataType());
			
			if(hostInfoJson.getHostType().equals(HostInfo.HOST_TYPE_DATAHUB)) {
				try {
					IndexUtil.doPOST("json", jsonStr, "/datahub?action=notifyDataChange",
							host, httpClient);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}//notifyChanges
}
