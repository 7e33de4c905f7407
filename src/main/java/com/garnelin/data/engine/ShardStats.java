/*
 * Mutable holder of seven long values for a shard, each with a getter and setter and all listed by
 * toString. No setter checks anything, so nothing keeps startNum at most endNum or any Min value
 * at most its Max, and every value starts at 0.
 */
package com.garnelin.data.engine;

public class ShardStats {
	private long startNum;
	private long endNum;
	private long entries;
	private long tapeTimeIntervalMin;
	private long tapeEntryNumberMin;
	private long tapeTimeIntervalMax;
	private long tapeEntryNumberMax;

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

	public long getTapeTimeIntervalMin() {
		return tapeTimeIntervalMin;
	}

	public void setTapeTimeIntervalMin(long tapeTimeIntervalMin) {
		this.tapeTimeIntervalMin = tapeTimeIntervalMin;
	}

	public long getTapeEntryNumberMin() {
		return tapeEntryNumberMin;
	}

	public void setTapeEntryNumberMin(long tapeEntryNumberMin) {
		this.tapeEntryNumberMin = tapeEntryNumberMin;
	}

	public long getTapeTimeIntervalMax() {
		return tapeTimeIntervalMax;
	}

	public void setTapeTimeIntervalMax(long tapeTimeIntervalMax) {
		this.tapeTimeIntervalMax = tapeTimeIntervalMax;
	}

	public long getTapeEntryNumberMax() {
		return tapeEntryNumberMax;
	}

	public void setTapeEntryNumberMax(long tapeEntryNumberMax) {
		this.tapeEntryNumberMax = tapeEntryNumberMax;
	}

	/**
	 * Lists every field in declaration order under its own name inside brackets; a new field must
	 * be added to this string by hand.
	 */
	@Override
	public String toString() {
		return "ShardStats [startNum=" + startNum + ", endNum=" + endNum + ", entries=" + entries
				+ ", tapeTimeIntervalMin=" + tapeTimeIntervalMin + ", tapeEntryNumberMin=" + tapeEntryNumberMin
				+ ", tapeTimeIntervalMax=" + tapeTimeIntervalMax + ", tapeEntryNumberMax=" + tapeEntryNumberMax + "]";
	}

}
