/*
 * Per-series alert counters kept in the alerts cache: numAlerts counts triggers, lastAlertSentTime
 * is the epoch milliseconds of the last sent alert, and lastAlertValue is the truncated threshold;
 * all start at 0.
 */
package com.garnelin.alerts;

public class AlertsState
{
	long numAlerts;
	long lastAlertSentTime;
	long lastAlertValue;

	public long getLastAlertSentTime()
	{
		return lastAlertSentTime;
	}
	public void setLastAlertSentTime(long lastAlertSentTime)
	{
		this.lastAlertSentTime = lastAlertSentTime;
	}

	
	public long getLastAlertValue() {
		return lastAlertValue;
	}
	public void setLastAlertValue(long lastAlertValue) {
		this.lastAlertValue = lastAlertValue;
	}
	
	public long getNumAlerts() {
		return numAlerts;
	}
	public void setNumAlerts(long numAlerts) {
		this.numAlerts = numAlerts;
	}
}
