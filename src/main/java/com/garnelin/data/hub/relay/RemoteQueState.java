/*
 * Records a batch the relay must return to or hold back. It stores a type (PAUSED_HUB,
 * THROTTLE_REQUEST or HUB_ERROR), the batch response itself, how many entries the hub has already
 * taken, and a throttle window. isThrottleOver and isExpired compare the wall clock in
 * milliseconds with the request and creation times. getData uses both to decide whether a stored
 * state may be picked now. Instances live in RemoteQueStateHolder and are changed in place by
 * relay threads.
 */
package com.garnelin.data.hub.relay;

import com.garnelin.data.hub.handler.json.GetDataJsonRelayHubResponse;

public class RemoteQueState {
	
	public static final int PAUSED_HUB = 1;
	public static final int THROTTLE_REQUEST = 2;
	public static final int HUB_ERROR = 3;
	
	private int type;
	private boolean paused;
	/**
	 * milliseconds until a remote que state expires.
	 */
	private long remoteQueStateExpireTime;
	
	public RemoteQueState(long remoteQueStateExpireTime, int type) {
		this.remoteQueStateExpireTime = remoteQueStateExpireTime;
		this.type = type;
		
	}

	/**
	 * Index in the batch where sending resumes; it equals the count of entries already handled.
	 */
	private int dataAlreadyAdded = 0;
	/**
	 * Stays -1 until set. With -1, isExpired computes now + 1, which exceeds any realistic expire
	 * time.
	 */
	private long creationTime = 	-1;
	private long throttleRequestTime;
	private long throttleTime;
	private GetDataJsonRelayHubResponse	getDataResponse;
	private long numTriesToSend;

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long pauseTime) {
		this.creationTime = pauseTime;
	}

	public long getThrottleRequestTime() {
		return throttleRequestTime;
	}

	public void setThrottleRequestTime(long throttleRequestTime) {
		this.throttleRequestTime = throttleRequestTime;
	}

	public long getThrottleTime() {
		return throttleTime;
	}

	public void setThrottleTime(long throttleTime) {
		this.throttleTime = throttleTime;
	}

	public GetDataJsonRelayHubResponse getGetDataResponse() {
		return getDataResponse;
	}

	public void setGetDataResponse(GetDataJsonRelayHubResponse getDataResponse) {
		this.getDataResponse = getDataResponse;
	}

	public long getNumTriesToSend() {
		return numTriesToSend;
	}

	public void setNumTriesToSend(long numTriesToSend) {
		this.numTriesToSend = numTriesToSend;
	}
	
	/**
	 * A throttleRequestTime of 0 or less means no window, so the state is due. Example: requested
	 * at 10000 with throttle 5000, it gives false at 15000 (difference 5000 is not > 5000) and
	 * true at 15001.
	 */
	public boolean isThrottleOver() {
		if (this.throttleRequestTime > 0) {
			if ((System.currentTimeMillis() - this.throttleRequestTime) > throttleTime) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	
	public boolean isExpired(){
		
		// Age is measured from creationTime, not from the latest throttle request, so retries do
		// not extend a state's life.
		if ((System.currentTimeMillis() - creationTime) >  remoteQueStateExpireTime) { 
			return true;
		}
		return false;
		
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDataAlreadyAdded() {
		return dataAlreadyAdded;
	}

	public void setDataAlreadyAdded(int dataAlreadyAdded) {
		this.dataAlreadyAdded = dataAlreadyAdded;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	
}
