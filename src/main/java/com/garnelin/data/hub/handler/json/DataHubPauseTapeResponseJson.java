package com.garnelin.data.hub.handler.json;

import com.garnelin.data.hub.que.HealthState;

/**
 * Response returned from an attempt to pause a data tape
 *
 */
public class DataHubPauseTapeResponseJson extends DataHubOperationResponseJson {
	
	/**
	 * The health state of the data tape. This is only returned for healthy states in the case of
	 * an unpause operation, but for a pause operation is always returned.
	 */
	private HealthState healthState;
	
	/**
	 * Gets the health state of the data tape. This is only returned for healthy states in the case of
	 * an unpause operation, but for a pause operation is always returned.
	 */
	public HealthState getHealthState() {
		// The field has no default, so this returns null whenever the setter is never called, as
		// in the unpause case for states that are not healthy.
		return healthState;
	}
	
	/**
	 * Sets the health state of the data tape. This is only returned for healthy states in the case of
	 * an unpause operation, but for a pause operation is always returned.
	 */
	public void setHealthState(HealthState healthStateIn) {
		this.healthState = healthStateIn;
	}
}
