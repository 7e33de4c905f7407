/*
 * Plain bean describing a search index to the HTTP layer: identity, name, state, field infos, and
 * retrieval and queue counters. Its fields carry the values a serializer would emit, and some of
 * them start with non-zero defaults.
 */
package com.garnelin.data.index.http;

import java.util.ArrayList;
import java.util.List;

public class SearchIndexJSON {
	
	private boolean displayActiveIcon;
	/**
	 * Starts as true, so a new object reports itself live unless setLive(false) is called.
	 */
	private boolean isLive = true;
	private long lastNotEmptyRetrieval; // the last time this retrieved entries > 0
	/**
	 * Rates are held as strings and default to "0", so they serialise as text even before they are
	 * set.
	 */
	private String currentLogEntriesRetrievedRate = "0";
	private String peakLogEntriesRetrievedRate = "0";
	private String currentLogEntriesQueuedRate = "0"; 
	private String peakLogEntriesQueuedRate = "0"; 
	/**
	 * Running totals and counts default to 0 until set.
	 */
	private long totalLogEntriesRetrieved;
	private long  totalLogEntriesQueued ;
	private long numRetrievals;
	private long numAdditions;
	/**
	 * Defaults to 1, not 0.
	 */
	private int priority = 1;
	private long entries;
	private String id;
	private String name;
	/**
	 * Starts as an empty list. setFieldInfos replaces it with the caller's list reference, so
	 * changes made later through either reference are seen by both.
	 */
	private List<FieldInfoJson> fieldInfos = new ArrayList<FieldInfoJson>();
	private String state;
	
	
	public long getEntries() {
		return entries;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	
	public String getState() {
		return state;
	}

	public void setEntries(long entries) {
		this.entries = entries;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	public List<FieldInfoJson> getFieldInfos() {
		return fieldInfos;
	}
	public void setFieldInfos(List<FieldInfoJson> fieldInfos) {
		this.fieldInfos = fieldInfos;
	}


	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public long getLastNotEmptyRetrieval() {
		return lastNotEmptyRetrieval;
	}

	public void setLastNotEmptyRetrieval(long lastNotEmptyRetrieval) {
		this.lastNotEmptyRetrieval = lastNotEmptyRetrieval;
	}

	public long getTotalLogEntriesRetrieved() {
		return totalLogEntriesRetrieved;
	}

	public void setTotalLogEntriesRetrieved(long totalLogEntriesRetrieved) {
		this.totalLogEntriesRetrieved = totalLogEntriesRetrieved;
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
	public long getTotalLogEntriesQueued() {
		return totalLogEntriesQueued;
	}
	public void setTotalLogEntriesQueued(long totalLogEntriesQueued) {
		this.totalLogEntriesQueued = totalLogEntriesQueued;
	}
	public boolean isDisplayActiveIcon() {
		return displayActiveIcon;
	}
	public void setDisplayActiveIcon(boolean displayActiveIcon) {
		this.displayActiveIcon = displayActiveIcon;
	}
	public String getCurrentLogEntriesRetrievedRate() {
		return currentLogEntriesRetrievedRate;
	}

	public void setCurrentLogEntriesRetrievedRate(
			String currentLogEntriesRetrievedRate) {
		this.currentLogEntriesRetrievedRate = currentLogEntriesRetrievedRate;
	}
	public String getPeakLogEntriesRetrievedRate() {
		return peakLogEntriesRetrievedRate;
	}
	public void setPeakLogEntriesRetrievedRate(String peakLogEntriesRetrievedRate) {
		this.peakLogEntriesRetrievedRate = peakLogEntriesRetrievedRate;
	}
	public String getCurrentLogEntriesQueuedRate() {
		return currentLogEntriesQueuedRate;
	}
	public void setCurrentLogEntriesQueuedRate(String currentLogEntriesQueuedRate) {
		this.currentLogEntriesQueuedRate = currentLogEntriesQueuedRate;
	}
	public String getPeakLogEntriesQueuedRate() {
		return peakLogEntriesQueuedRate;
	}
	public void setPeakLogEntriesQueuedRate(String peakLogEntriesQueuedRate) {
		this.peakLogEntriesQueuedRate = peakLogEntriesQueuedRate;
	}

	
}
