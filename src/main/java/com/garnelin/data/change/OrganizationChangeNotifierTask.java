/*
 * Sends an organization data-change notice to that organization's data hub hosts. getHostsToNotify
 * supplies the hosts from getOrganization().getDataHubs(). notifyChanges builds one
 * DataChangeNotificationRequest and serializes it once with Gson. It then POSTs that same JSON to
 * each host that is not disabled and whose type equals HostInfo.HOST_TYPE_DATAHUB.
 */
package com.garnelin.data.change;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.HostInfo;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class OrganizationChangeNotifierTask extends DataChangeNotifierTask {
	private Gson gson;
	Logger log = Logger.getLogger(this.getClass().getName());
	
	public OrganizationChangeNotifierTask(){
		GsonBuilder b = new GsonBuilder();
		gson =b.create();
	}
	

	@Override
	public List<HostInfoJson> getHostsToNotify() {
		OrganizationJson organization = getOrganization();
		
		return organization.getDataHubs();
	}

	@Override
	public void notifyChanges(String changedDataId,String changedDataType,String changedDataClass,OrganizationJson organization,Object changedData, List<HostInfoJson> hosts,CloseableHttpClient httpClient) {
		DataChangeNotificationRequest request = new DataChangeNotificationRequest();
		// changedData is cast to OrganizationJson, so a caller passing any other type gets a
		// ClassCastException before any host is contacted.
		request.setChangedOrganizationJson((OrganizationJson)changedData);
		request.setChangedDataClass(changedDataClass);
		request.setChangedDataId(changedDataId);
		request.setChangedDataType(changedDataType);
		request.setOrganizationId(organization.getId());
		request.setAnonymous(organization.isAnonymous());
		// The request is serialized once, outside the loop, so every host receives identical JSON.
		String jsonStr = gson.toJson(request);
		for(HostInfoJson hostInfoJson:hosts){
			if(hostInfoJson.isDisabled()){
				continue;
			}
			// The target is host name and port joined by a colon, for example "hub1:8080".
			String host = hostInfoJson.getHostName()+":"+hostInfoJson.getPort();
			log.info("Notify host:" + host + " of data change to:" + request.getChangedDataType());
			if(hostInfoJson.getHostType().equals(HostInfo.HOST_TYPE_DATAHUB)){
				// Exceptions are caught per host, so one failing host does not stop notifications
				// to the hosts after it.
				try {
					IndexUtil.doPOST("json", jsonStr,
							"/datahub?action=notifyDataChange", host,httpClient);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}

}
