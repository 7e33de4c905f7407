/*
 * Mutable holder for one shard's state as the client sees it. It records the numbered range from
 * startNum to endNum, the entry count against the maxEntries limit, an average delta and a closed
 * flag, and keeps its id, creation time and last number added as strings. It is filled field by
 * field through the no-argument constructor and the setters, and no setter checks its input, so a
 * range with startNum above endNum is stored as given.
 */
package com.garnelin.data.shard.client;

public class ShardInfo {
	private String id;
	private long startNum;
	private long endNum;
	private long entries;
	private long maxEntries;
	private double averageDelta;
	private boolean closed;
	private String creationTime;
	private String lastNumberAdded;
	
	public ShardInfo() {
		
	}

	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public long getStartNum() {
		return startNum;
	}


	public void setStartNum(long startNum) {
		this.startNum = startNum;
	}


	public long getEndNum() {
		return endNum;
	}


	public void setEndNum(long endNum) {
		this.endNum = endNum;
	}


	public long getEntries() {
		return entries;
	}


	public void setEntries(long entries) {
		this.entries = entries;
	}


	public long getMaxEntries() {
		return maxEntries;
	}


	public void setMaxEntries(long maxEntries) {
		this.maxEntries = maxEntries;
	}


	public double getAverageDelta() {
		return averageDelta;
	}


	public void setAverageDelta(double averageDelta) {
		this.averageDelta = averageDelta;
	}


	public boolean isClosed() {
		return closed;
	}


	public void setClosed(boolean closed) {
		this.closed = closed;
	}


	public String getCreationTime() {
		return creationTime;
	}


	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}


	public String getLastNumberAdded() {
		return lastNumberAdded;
	}


	public void setLastNumberAdded(String lastDateInMillisAdded) {
		this.lastNumberAdded = lastDateInMillisAdded;
	}

	@Override
	public String toString() {
		// Every value goes through %s, so unset strings print as null and unset numbers as 0; a
		// fresh instance shows id=null, entries=0, closed=false.
		return String
				.format("ShardInfo [id=%s, startNum=%s, endNum=%s, entries=%s, maxEntries=%s, averageDelta=%s, closed=%s, creationTime=%s, lastNumberAdded=%s]",
						id, startNum, endNum, entries, maxEntries,
						averageDelta, closed, creationTime, lastNumberAdded);
	}
}
