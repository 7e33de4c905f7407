/*
 * Per-tape record pairing a tape id with its disk reader and writer, its health flags, cached
 * organization and search index objects, throughput counters and two rate sensors. Equality and
 * hashing use only the id, which lets the holder's list and map match a state by id. Counters and
 * flags are stored exactly as setters pass them; any arithmetic on them happens in callers.
 */
package com.garnelin.data.hub.que;

import com.garnelin.data.MetaDataHolderImpl;
import com.garnelin.data.sensor.DataRateSensor;
import com.garnelin.data.sensor.DataRateSensorImpl;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.tape.TapeData;
import com.garnelin.tape.disk.DiskTapeReader;
import com.garnelin.tape.disk.DiskTapeWriter;

public class TapeState extends MetaDataHolderImpl {

	
	public TapeState(String tapeId) {
		// Sets only the id; the reader, writer and caches stay null until set, as the holder's
		// createTapeState does.
		this.tapeId =tapeId;
	}

	/**
	 * Each tape gets its own health record, starting with all flags false and the count at zero.
	 */
	private HealthState healthCheckState = new HealthState();
	private OrganizationJson organizationJsonCached;
	private SearchIndexJson searchIndexJsonCached;
	private static final long serialVersionUID = 1L;

	private boolean isLive=true;
	private boolean noDataPresentInLiveQueueFlagSet;
	/**
	 * Starts at -1 rather than 0, while the matching flag starts false.
	 */
	private long noDataPresentInLiveQueueFlagTime = -1;
	
	
	
	
	private DiskTapeWriter tapeWriter;
	private DiskTapeReader tapeReader;
	private String tapeId;
	private long lastNotEmptyRetrieval;
	/**
	 * Stored as set by callers; toString reports it through its getter.
	 */
	private int numConsecutiveEmptyRetrievals;
	
	private long totalLogEntriesRetrieved;
	private long totalLogEntriesQueued;
	/**
	 * Each instance builds its own two sensors with the same arguments apart from their names, so
	 * rates are tracked per tape.
	 */
	private DataRateSensor sensorQueueEntriesRate = new DataRateSensorImpl(5000,"logEntriesQeueudSensor");
	private DataRateSensor sensorEntriesRetrievedRate = new DataRateSensorImpl(5000,"logEntriesRetrievedSensor");
	
	
	private long numRetrievals;
	private long numAdditions;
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

	private long dataBytesAdded;
	private long dataBytesRetrieved;
	
	/**
	 * The default of 1 gives one turn per pass in the holder's getNextTapeState; zero is handled
	 * there the same as 1.
	 */
	private int priority =1;
	
	
	/**
	 * Two states are equal when their ids are equal, whatever their readers, counters or flags
	 * differ; removeTapeState relies on this to drop a list entry by id.
	 */
	public boolean equals(Object obj){
		if (!(obj instanceof TapeState))
			return false;
		TapeState otherQue = (TapeState)obj;
		if (tapeId.equals(otherQue.tapeId))
			return true;
		return false;
	}
	
	/**
	 * The hash follows the id so that it stays consistent with equals.
	 */
	public int hashCode(){
		return tapeId.hashCode();
	}
	


	
	public long getLastNotEmptyRetrieval() {
		return lastNotEmptyRetrieval;
	}

	public void setLastNotEmptyRetrieval(long lastNotEmptyRetrieval) {
		this.lastNotEmptyRetrieval = lastNotEmptyRetrieval;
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

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	/**
	 * The log summary lists the id, both counts, priority, live flag and empty-retrieval streak,
	 * but not byte totals, the reader or the writer.
	 */
	public String toString(){
		return "TapeState:"+tapeId+" numAdditions:"+ numAdditions+ "  numRetrievals:"+numRetrievals +" priority:"+priority +" isLive:"+this.isLive +" NumConsecutiveEmptyRetrievals:" +getNumConsecutiveEmptyRetrievals();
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
	public OrganizationJson getOrganizationJsonCached() {
		return organizationJsonCached;
	}

	public void setOrganizationJsonCached(OrganizationJson organizationJsonCached) {
		this.organizationJsonCached = organizationJsonCached;
	}

	public SearchIndexJson getSearchIndexJsonCached() {
		return searchIndexJsonCached;
	}

	public void setSearchIndexJsonCached(SearchIndexJson searchIndexJsonCached) {
		this.searchIndexJsonCached = searchIndexJsonCached;
	}

	public String getTapeId() {
		return tapeId;
	}

	/**
	 * The holder's id map keys a state by the id it had when added, so set the id before calling
	 * addTapeState.
	 */
	public void setTapeId(String tapeId) {
		this.tapeId = tapeId;
	}

	public DiskTapeWriter getTapeWriter() {
		return tapeWriter;
	}

	public void setTapeWriter(DiskTapeWriter tapeWriter) {
		this.tapeWriter = tapeWriter;
	}

	public DiskTapeReader getTapeReader() {
		return tapeReader;
	}

	public void setTapeReader(DiskTapeReader tapeReader) {
		this.tapeReader = tapeReader;
	}

	public HealthState getHealthCheckState() {
		return healthCheckState;
	}

	public void setHealthCheckState(HealthState healthCheckState) {
		this.healthCheckState = healthCheckState;
	}

	public int getNumConsecutiveEmptyRetrievals() {
		return numConsecutiveEmptyRetrievals;
	}

	public void setNumConsecutiveEmptyRetrievals(int numConsecutiveEmptyRetrievals) {
		this.numConsecutiveEmptyRetrievals = numConsecutiveEmptyRetrievals;
	}

	public DataRateSensor getSensorQueueEntriesRate() {
		return sensorQueueEntriesRate;
	}

	public void setSensorQueueEntriesRate(DataRateSensor sensorQueueEntriesRate) {
		this.sensorQueueEntriesRate = sensorQueueEntriesRate;
	}

	public DataRateSensor getSensorEntriesRetrievedRate() {
		return sensorEntriesRetrievedRate;
	}

	public void setSensorEntriesRetrievedRate(DataRateSensor sensorEntriesRetrievedRate) {
		this.sensorEntriesRetrievedRate = sensorEntriesRetrievedRate;
	}

	public boolean isNoDataPresentInLiveQueueFlagSet() {
		return noDataPresentInLiveQueueFlagSet;
	}

	public void setNoDataPresentInLiveQueueFlagSet(boolean noDataPresentInLiveQueueFlagSet) {
		this.noDataPresentInLiveQueueFlagSet = noDataPresentInLiveQueueFlagSet;
	}

	public long getNoDataPresentInLiveQueueFlagTime() {
		return noDataPresentInLiveQueueFlagTime;
	}

	public void setNoDataPresentInLiveQueueFlagTime(long noDataPresentInLiveQueueFlagTime) {
		this.noDataPresentInLiveQueueFlagTime = noDataPresentInLiveQueueFlagTime;
	}

	/**
	 * Public field that callers read and assign directly; it starts as null.
	 */
	public TapeData previousDataRead=null;

	
}
