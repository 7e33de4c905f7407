package com.garnelin.data.hub.handler.json;

/**
 * Request sent from data tapes that have completed their health check process
 */
public class DataHubHealthCheckCompleteNotificationRequestJson extends DataHubOperationRequestJson {

	/**
	 * Whether or not the health check failed
	 */
	private boolean healthCheckFailed;

	
	/**
	 * Gets whether or not the health check failed
	 * @return whether or not the health check failed
	 */
	public boolean isHealthCheckFailed() {
		// Defaults to false, so a notification whose flag is never set reads as a passed health
		// check.
		return healthCheckFailed;
	}

	/**
	 * Sets whether or not the health check failed
	 * @param healthCheckFailedIn whether or not the health check failed
	 */
	public void setHealthCheckFailed(boolean healthCheckFailedIn) {
		this.healthCheckFailed = healthCheckFailedIn;
	}
	
}
