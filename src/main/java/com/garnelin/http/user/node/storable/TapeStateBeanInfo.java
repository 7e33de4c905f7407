/*
 * Holds a snapshot of one tape's state: its identity and owning organization, the data collection
 * and index namespace it serves, health and liveness, read and write head positions, cumulative
 * counters, and queue and retrieval rates. It is a passive bean: whoever builds it fills in every
 * value, and nothing here computes, validates or relates one field to another.
 */
package com.garnelin.http.user.node.storable;

import com.garnelin.data.hub.que.HealthState;

public class TapeStateBeanInfo {

	/**
	 * The four rate fields are held as strings rather than numbers, so any formatting or rounding
	 * happens before they are set, and nothing here can compare or sum them.
	 */
	private String peakRateLogEntriesQueuedPerSecond;
	private String currentRateLogEntriesQueuedPerSecond;
	private String peakRateLogEntriesRetrievedPerSecond;
	/**
	 * The "Seconds" spelling carries into the getter and setter names, so renaming the field or
	 * its accessors changes the name under which this value is exposed.
	 */
	private String currentRateLogEntriesRetrievedPerSeconds;
	private String dataCollectionId;
	private String dataCollectionName;
	private String indexNameSpace;
	
	/**
	 * Stays null until set; no default health is assumed.
	 */
	private HealthState healthState;	
	
	/**
	 * Because the getter is isLive() and the setter is setLive(), bean introspection names this
	 * property "live", while the field itself is named isLive.
	 */
	private boolean isLive;
	private String tapeId;
	/**
	 * Both head positions default to zero, and nothing here checks any ordering between the read
	 * head and the write head.
	 */
	private long readHeadPosition;
	private long writeHeadPosition;
	private String organizationId;
	private String organizationName;
	/**
	 * These counters are independent longs that default to zero; nothing keeps the totals, the
	 * numRetrievals and numAdditions counts and the byte counts consistent with each other.
	 */
	private long totalLogEntriesRetrieved;
	private long totalLogEntriesQueued;
	private long numRetrievals;
	private long numAdditions;
	private long dataBytesAdded;
	private long dataBytesRetrieved;

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public String getTapeId() {
		return tapeId;
	}

	public void setTapeId(String tapeId) {
		this.tapeId = tapeId;
	}

	public long getReadHeadPosition() {
		return readHeadPosition;
	}

	public void setReadHeadPosition(long readHeadPosition) {
		this.readHeadPosition = readHeadPosition;
	}

	public long getWriteHeadPosition() {
		return writeHeadPosition;
	}

	public void setWriteHeadPosition(long writeHeadPosition) {
		this.writeHeadPosition = writeHeadPosition;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public HealthState getHealthState() {
		return healthState;
	}

	public void setHealthState(HealthState healthState) {
		this.healthState = healthState;
	}

	public long getTotalLogEntriesRetrieved() {
		return totalLogEntriesRetrieved;
	}

	public void setTotalLogEntriesRetrieved(long totalLogEntriesRetrieved) {
		this.totalLogEntriesRetrieved = totalLogEntriesRetrieved;
	}

	public long getTotalLogEntriesQueued() {
		return totalLogEntriesQueued;
	}

	public void setTotalLogEntriesQueued(long totalLogEntriesQueued) {
		this.totalLogEntriesQueued = totalLogEntriesQueued;
	}

	public long getNumRetrievals() {
		return numRetrievals;
	}

	public void setNumRetrievals(long numRetrievals) {
		this.numRetrievals = numRetrievals;
	}

	public long getNumAdditions() {
		return numAdditions;
	}

	public void setNumAdditions(long numAdditions) {
		this.numAdditions = numAdditions;
	}

	public long getDataBytesAdded() {
		return dataBytesAdded;
	}

	public void setDataBytesAdded(long dataBytesAdded) {
		this.dataBytesAdded = dataBytesAdded;
	}

	public long getDataBytesRetrieved() {
		return dataBytesRetrieved;
	}

	public void setDataBytesRetrieved(long dataBytesRetrieved) {
		this.dataBytesRetrieved = dataBytesRetrieved;
	}

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	public void setDataCollectionId(String dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}

	public String getDataCollectionName() {
		return dataCollectionName;
	}

	public void setDataCollectionName(String dataCollectionName) {
		this.dataCollectionName = dataCollectionName;
	}

	public String getIndexNameSpace() {
		return indexNameSpace;
	}

	public void setIndexNameSpace(String indexNameSpace) {
		this.indexNameSpace = indexNameSpace;
	}

	public String getPeakRateLogEntriesQueuedPerSecond() {
		return peakRateLogEntriesQueuedPerSecond;
	}

	public void setPeakRateLogEntriesQueuedPerSecond(
			String peakRateLogEntriesQueuedPerSecond) {
		this.peakRateLogEntriesQueuedPerSecond = peakRateLogEntriesQueuedPerSecond;
	}

	public String getCurrentRateLogEntriesQueuedPerSecond() {
		return currentRateLogEntriesQueuedPerSecond;
	}

	public void setCurrentRateLogEntriesQueuedPerSecond(
			String currentRateLogEntriesQueuedPerSecond) {
		this.currentRateLogEntriesQueuedPerSecond = currentRateLogEntriesQueuedPerSecond;
	}

	public String getPeakRateLogEntriesRetrievedPerSecond() {
		return peakRateLogEntriesRetrievedPerSecond;
	}

	public void setPeakRateLogEntriesRetrievedPerSecond(
			String peakRateLogEntriesRetrievedPerSecond) {
		this.peakRateLogEntriesRetrievedPerSecond = peakRateLogEntriesRetrievedPerSecond;
	}

	public String getCurrentRateLogEntriesRetrievedPerSeconds() {
		return currentRateLogEntriesRetrievedPerSeconds;
	}

	public void setCurrentRateLogEntriesRetrievedPerSeconds(
			String currentRateLogEntriesRetrievedPerSeconds) {
		this.currentRateLogEntriesRetrievedPerSeconds = currentRateLogEntriesRetrievedPerSeconds;
	}
}
