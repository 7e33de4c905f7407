/*
 * Holds one tape's health flags and a counter as plain mutable fields with getters and setters;
 * nothing here synchronizes access, and every field starts at false or zero.
 */
package com.garnelin.data.hub.que;

/*
 * Note that the tape may be paused from reading for deletion.
 */
public class HealthState {
	
	private boolean initialHealthCheckDone;
	private boolean healthCheckInProgress;
	private boolean healthCheckFailed;
	/**
	 * Stored exactly as given; no method here increments or bounds it.
	 */
	private int healthCheckCount;
	private boolean dataCollectionError;
	private boolean pausedReadForDelete;
	
	public boolean isInitialHealthCheckDone() {
		return initialHealthCheckDone;
	}
	public void setInitialHealthCheckDone(boolean initialHealthCheckDone) {
		this.initialHealthCheckDone = initialHealthCheckDone;
	}
	public boolean isHealthCheckInProgress() {
		return healthCheckInProgress;
	}
	public void setHealthCheckInProgress(boolean healthCheckInProgress) {
		this.healthCheckInProgress = healthCheckInProgress;
	}
	public int getHealthCheckCount() {
		return healthCheckCount;
	}
	public void setHealthCheckCount(int healthCheckCount) {
		this.healthCheckCount = healthCheckCount;
	}
	public boolean isDataCollectionError() {
		return dataCollectionError;
	}
	public void setDataCollectionError(boolean dataCollectionError) {
		this.dataCollectionError = dataCollectionError;
	}
	public boolean isHealthCheckFailed() {
		return healthCheckFailed;
	}
	public void setHealthCheckFailed(boolean healthCheckFailed) {
		this.healthCheckFailed = healthCheckFailed;
	}
	
	/**
	 * True when either the health check failed or a data collection error was recorded, so
	 * failed=false with error=true gives true; the non-short-circuit | reads both fields but gives
	 * the same result as ||.
	 */
	public boolean isDataCollectionInErrorState(){
		return healthCheckFailed | dataCollectionError;
	}
	
	public boolean isPausedReadForDelete() {
		return pausedReadForDelete;
	}
	public void setPausedReadForDelete(boolean pausedReadForDelete) {
		this.pausedReadForDelete = pausedReadForDelete;
	}
	
	
	
}
