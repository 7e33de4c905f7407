/*
 * Holds a relay get-data response together with a RemoteQueState, exposing a plain getter and
 * setter for each and nothing else.
 */
package com.garnelin.data.hub.relay;

import com.garnelin.data.hub.handler.json.GetDataJsonRelayHubResponse;

public class DataFromQueContainer {

	
	private GetDataJsonRelayHubResponse getDataResponse;

	private RemoteQueState remoteQueState;

	public GetDataJsonRelayHubResponse getGetDataResponse() {
		return getDataResponse;
	}

	public void setGetDataResponse(GetDataJsonRelayHubResponse getDataResponse) {
		this.getDataResponse = getDataResponse;
	}

	public RemoteQueState getRemoteQueState() {
		return remoteQueState;
	}

	public void setRemoteQueState(RemoteQueState remoteQueState) {
		this.remoteQueState = remoteQueState;
	}
	
	
	
	
}
