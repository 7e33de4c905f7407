package com.garnelin.data.hub.handler.json;

/**
 * Response returned from an attempt to start a data tape health check
 *
 */
public class DataHubStartHealthCheckResponseJson extends DataHubOperationResponseJson {
	
	/**
	 * True if the Diviner is already running a health check for the tape. Note that if this is
	 * false, it doesn't mean that a health check was just started right now, a health check could
	 * just have finished.
	 */
	private boolean healthCheckAlreadyInProgress;

	/**
	 * Gets whether the Diviner is already running a health check for the tape
	 */
	public boolean isHealthCheckAlreadyInProgress() {
		// Defaults to false, so a response whose flag is never set looks the same as one where no
		// check was running.
		return healthCheckAlreadyInProgress;
	}

	/**
	 * Sets whether the Diviner is already running a health check for the tape
	 */
	public void setHealthCheckAlreadyInProgress(boolean healthCheckAlreadyInProgressIn) {
		this.healthCheckAlreadyInProgress = healthCheckAlreadyInProgressIn;
	}
}
