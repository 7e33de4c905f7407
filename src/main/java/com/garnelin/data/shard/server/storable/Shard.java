/*
 * Keeps the persisted bookkeeping for one shard: the span of entry times it holds, its entry count
 * against a cap, a running average gap between added times, and the smallest and largest tape
 * entry numbers seen. Each add is meant to call updateShardState with the entry's time, and
 * updateShardStateTapeInfo with its tape position. updateShardState widens the time span, updates
 * the average gap, counts the entry, closes the shard at the cap and bumps the stored version. A
 * change tracker and a last commit time live only in memory and come back empty after
 * deserialization.
 */
package com.garnelin.data.shard.server.storable;

import com.garnelin.data.user.StorableItemImpl;
import com.garnelin.data.util.Configuration;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.log4j.Logger;

public class Shard extends StorableItemImpl {
	private static final long serialVersionUID = 1L;

	public static String PERSISTANCE_TYPE = "shard";

	static Logger log = Logger.getLogger(Shard.class);

	
	/**
	 * Transient, so serialization skips it, and field initializers do not run when an object is
	 * read back; readObject below recreates it for that reason.
	 */
	private transient ShardChangeTracker shardChangeTracker = new ShardChangeTracker();
	/**
	 * Also transient, so it reads back as 0.
	 */
	private transient long lastCommitTime;
	
	private long startNum;
	private long endNum;
	private long entries;
	private long maxEntries;
	private double averageDelta;
	private long creationTime;

	private String indexMainDisk;
	private String nameSpace;

	/**
	 * The min fields start at Long.MAX_VALUE and the max fields at -1, so the first tape update
	 * with a non-negative entry number replaces both ends.
	 */
	private long tapeTimeIntervalMin = Long.MAX_VALUE;
	private long tapeEntryNumberMin = Long.MAX_VALUE;
	private long tapeTimeIntervalMax = -1;
	private long tapeEntryNumberMax = -1;	
	
	
	private long lastModificationTime;

	private long lastDateInMillisAdded;

	private boolean closed;

	/**
	 * The constructor replaces this default with the configured factor, while a deserialized shard
	 * keeps its stored value.
	 */
	private double entriesRemainingAdjutmentFactor = .1;

	public Shard(String id, long startNum, long endNum, long entries, long maxEntries,
			double averageDelta, boolean closed) {
		super(PERSISTANCE_TYPE);
		setPersistanceId(id);
		this.startNum = startNum;
		this.endNum = endNum;
		this.entries = entries;
		this.maxEntries = maxEntries;
		this.averageDelta = averageDelta;
		this.closed = closed;
		this.creationTime = System.currentTimeMillis();
		Configuration configuration = Configuration.getInstance();
		this.entriesRemainingAdjutmentFactor = configuration
				.getEntriesRemainingAdjutmentFactor();
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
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

	/**
	 * Each end stores the entry number together with the time interval that came with it. Ties
	 * pass the <= and >= tests, so a repeated extreme replaces the recorded interval with the
	 * newest one: a min of 5 with interval 10, followed by a call with interval 20 and entry 5,
	 * leaves a min interval of 20.
	 */
	public void updateShardStateTapeInfo(long tapeTimeInterval, long tapeEntryNumber) {

		if (tapeEntryNumber <= this.tapeEntryNumberMin) {
			tapeEntryNumberMin = tapeEntryNumber;
			tapeTimeIntervalMin = tapeTimeInterval;
		}

		if (tapeEntryNumber >= this.tapeEntryNumberMax) {
			tapeEntryNumberMax = tapeEntryNumber;
			tapeTimeIntervalMax = tapeTimeInterval;
		}
	}

	public void updateShardState(long timeInMillis) {

		lastModificationTime = System.currentTimeMillis();
		
		// A negative startNum or endNum counts as unset and takes the first time given.
		if (startNum < 0 || timeInMillis < startNum) {
			startNum = timeInMillis;
		}

		if (endNum < 0 || timeInMillis > endNum) {
			endNum = timeInMillis;
		}

		// While nothing has been recorded yet (value 0), the call only stores its time; each later
		// add folds its gap into the average.
		if (lastDateInMillisAdded > 0) {
			long delta = timeInMillis - lastDateInMillisAdded;

			// Data might come in out of order.
			if (delta < 0) {
				// The gap is taken as an absolute value, so an older time still counts as a
				// positive gap.
				delta = delta * -1;
			}

			if (delta > 0) {
				// Each new gap gets half the weight: an average of 100 and a gap of 300 give 200.
				// A repeated time gives a zero gap and leaves the average unchanged.
				this.averageDelta = (this.averageDelta + delta) / 2;
			}
		}

		lastDateInMillisAdded = timeInMillis;

		entries++;

		// Once the count reaches the cap the shard stays closed. The log line appears only on the
		// call that closes it.
		if (entries >= this.maxEntries) {
			if (!isClosed()) {
				log.info("Closing shard " + getPersistanceId()
						+ " with entries:" + this.entries);
			}
			setClosed(true);
		}

		// Every recorded entry bumps the version, including entries counted after the shard is
		// closed.
		setVersion(getVersion() + 1);
	}

	@Override
	public String toString() {
		return super.hashCode() + " " + getPersistanceId() + " startNum:"
				+ this.startNum + " endNum:" + this.endNum + " avgDelta:"
				+ averageDelta + " entries:" + this.entries + " maxEntries:"
				+ this.maxEntries + " closed:" + this.closed
				+ " tapeEntryNumberMin:" + this.tapeEntryNumberMin
				+ " tapeEntryNumberMax:" + this.tapeEntryNumberMax;
	}

	public long getLastDateInMillisAdded() {
		return lastDateInMillisAdded;
	}

	public void setLastDateInMillisAdded(long lastDateInMillisAdded) {
		this.lastDateInMillisAdded = lastDateInMillisAdded;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public long getLastModificationTime() {
		return lastModificationTime;
	}

	public void setLastModificationTime(long lastModificationTime) {
		this.lastModificationTime = lastModificationTime;
	}

	/**
	 * Restores the serialized fields, then gives the transient tracker a fresh, empty instance so
	 * it is not null after reading back.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		shardChangeTracker = new ShardChangeTracker();
	}

	public ShardChangeTracker getShardChangeTracker() {
		return shardChangeTracker;
	}

	public void setShardChangeTracker(ShardChangeTracker shardChangeTracker) {
		this.shardChangeTracker = shardChangeTracker;
	}

	public long getLastCommitTime() {
		return lastCommitTime;
	}

	public void setLastCommitTime(long lastCommitTime) {
		this.lastCommitTime = lastCommitTime;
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

	public String getIndexMainDisk() {
		return indexMainDisk;
	}

	public void setIndexMainDisk(String indexMainDisk) {
		this.indexMainDisk = indexMainDisk;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	
}
