/*
 * Pairs the highest tape entry number with the time interval of the shard it came from. Both start
 * at -1, the value findMaxTapeEntryForDataCollection leaves in place when it sees no shards.
 */
package com.garnelin.data.shard.client.healthcheck;

public class TapeEntryInfo {
	long tapeTimeIntervalMax = -1;
	long tapeEntryNumberMax = -1;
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
	@Override
	public String toString() {
		return "TapeEntryInfo [tapeTimeIntervalMax=" + tapeTimeIntervalMax
				+ ", tapeEntryNumberMax=" + tapeEntryNumberMax + "]";
	}
	
}
