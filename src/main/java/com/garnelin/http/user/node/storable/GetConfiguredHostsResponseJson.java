/*
 * Reply carrying a list of host descriptions. The list starts as an empty ArrayList, so
 * getHostsList returns an empty list rather than null unless the setter replaces it.
 */
package com.garnelin.http.user.node.storable;

import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

import java.util.ArrayList;
import java.util.List;

public class GetConfiguredHostsResponseJson extends UserNodeServiceResponseJson {
	List<HostInfoJson> hostsList = new ArrayList<HostInfoJson>();

	public List<HostInfoJson> getHostsList() {
		return hostsList;
	}

	public void setHostsList(List<HostInfoJson> hostsList) {
		this.hostsList = hostsList;
	}

}
