/*
 * Holds the single process-wide list of RemoteQueState objects together with a round-robin cursor.
 * Nothing here locks. DataHubRelayThread wraps adds and removes in blocks synchronized on the
 * instance. getNextRemoteQueState moves the cursor forward and wraps to 0, so after a removal
 * shrinks the list the rotation may skip an entry or restart early. getNewInstanceForTest returns
 * a separate holder that does not affect the singleton.
 */
package com.garnelin.data.hub.relay;

import com.garnelin.data.hub.handler.json.GetDataJsonRelayHubResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RemoteQueStateHolder {
	
	private RemoteQueStateHolder(){
		
	}
	
	private static RemoteQueStateHolder remoteQueStateHolder = new RemoteQueStateHolder();
	private List<RemoteQueState> remoteQueStateList = new ArrayList<RemoteQueState>();
	private int currentRemoteQueState = -1;
	static Logger log = Logger.getLogger(RemoteQueStateHolder.class);
	
	public void addRemoteQueState(RemoteQueState rqs) {
		remoteQueStateList.add(rqs);
	}
	
	public RemoteQueState getNextRemoteQueState() {
		RemoteQueState rqs = null;
		try {
			// The cursor starts at -1, so the first call gives index 0. With 3 states and the
			// cursor at 2 it wraps to 0. On an empty list, get(0) throws; the error is logged and
			// null is returned.
			if (currentRemoteQueState < (remoteQueStateList.size() - 1)) {
				currentRemoteQueState = currentRemoteQueState + 1;
			} else {
				currentRemoteQueState = 0;
			}
			rqs = remoteQueStateList.get(currentRemoteQueState);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return rqs;
	}
	
	
	public List<RemoteQueState> getRemoteQueStateList() {
		return remoteQueStateList;
	}
	public void setRemoteQueStateList(List<RemoteQueState> remoteQueStateList) {
		this.remoteQueStateList = remoteQueStateList;
	}
	
	public RemoteQueState getRemoteQueState(GetDataJsonRelayHubResponse dataJsonRelayHubResponse) {
		try {
			for (RemoteQueState remoteQueState : remoteQueStateList) {
				// Compares by reference, so only the same response object matches.
				if (remoteQueState.getGetDataResponse() == dataJsonRelayHubResponse) {
					return remoteQueState;
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	public void remove(RemoteQueState rqs) {
		// Removes the first equal element; an absent state leaves the list unchanged.
		remoteQueStateList.remove(rqs);
	}
	
	public static RemoteQueStateHolder getInstance(){
		return remoteQueStateHolder;
	}
	
	public static RemoteQueStateHolder getNewInstanceForTest(){
		return new RemoteQueStateHolder();
	}
}
