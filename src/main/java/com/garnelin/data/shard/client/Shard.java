/*
 * Tracks one shard's range of numbers (startNum to endNum), its entry count against a capacity,
 * and a running average gap between added numbers. canAddToShard decides whether a number may join
 * this shard: it accepts in-range numbers, and also out-of-range numbers within a tolerance scaled
 * by remaining capacity and average gap. updateShardState records an added number, widens the
 * range, updates the average and closes the shard once it is full. compareTo puts open shards
 * before closed ones and then orders by startNum. Equality and hashing use the id alone.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.util.Configuration;

import org.apache.log4j.Logger;

public class Shard implements Comparable<Shard>, Cloneable {

    static Logger log = Logger.getLogger (Shard.class);

    private String id;
    private long version;
    private long startNum;
    private long endNum;
    private long entries;
    private long maxEntries;
    private double averageDelta;
    private boolean closed;
    /**
     * Floor, as a fraction of maxEntries, on the remaining capacity used in canAddToShard's
     * tolerance.
     */
    private double entriesRemainingAdjutmentFactor;
    private long creationTime;
    private long lastDateInMillisAdded;
    /**
     * The min fields start at Long.MAX_VALUE and the max fields at -1, so any non-negative reading
     * is below or above them respectively.
     */
    private long tapeTimeIntervalMin = Long.MAX_VALUE;
    private long tapeEntryNumberMin = Long.MAX_VALUE;
    private long tapeTimeIntervalMax = -1L;
    private long tapeEntryNumberMax = -1L;

    private Configuration configuration = Configuration.getInstance ();

    public Shard (String id, long startNum, long endNum, long entries, long maxEntries, double averageDelta,
	    boolean closed, long creationTime, long lastDateInMillisAdded)
    {
	this.id = id;
	this.startNum = startNum;
	this.endNum = endNum;
	this.entries = entries;
	this.maxEntries = maxEntries;
	this.averageDelta = averageDelta;
	this.closed = closed;
	this.creationTime = creationTime;
	this.lastDateInMillisAdded = lastDateInMillisAdded;

	// Copied once here, so later configuration changes don't affect shards that already exist.
	entriesRemainingAdjutmentFactor = configuration.getEntriesRemainingAdjutmentFactor ();
    }

    public boolean isClosed () {
	return closed;
    }

    public void setClosed (boolean closed) {
	this.closed = closed;
    }

    public String getId () {
	return id;
    }

    public void setId (String id) {
	this.id = id;
    }

    public long getStartNum () {
	return startNum;
    }

    public void setStartNum (long startNum) {
	this.startNum = startNum;
    }

    public long getEndNum () {
	return endNum;
    }

    public void setEndNum (long endNum) {
	this.endNum = endNum;
    }

    public long getEntries () {
	return entries;
    }

    public void setEntries (long entries) {
	this.entries = entries;
    }

    public long getMaxEntries () {
	return maxEntries;
    }

    public void setMaxEntries (long maxEntries) {
	this.maxEntries = maxEntries;
    }

    public double getAverageDelta () {
	return averageDelta;
    }

    public void setAverageDelta (double averageDelta) {
	this.averageDelta = averageDelta;
    }

    @Override
    public int compareTo (Shard otherShard) {
	// Within the same open or closed state, a lower startNum sorts first and an equal startNum
	// compares as 0; a shard whose startNum is -1 compares as greater. Across states, the open
	// shard comes first.
	if (this.closed == otherShard.closed) {
	    if (startNum <= otherShard.startNum && startNum != -1) {
		if (startNum < otherShard.startNum) {
		    return -1;
		}
		return 0;
	    } else
		return 1;
	}

	if (this.closed == false) {
	    return -1;
	} else
	    return 1;
    }

    @Override
    public String toString () {
	return id + " startNum:" + startNum + " endNum:" + endNum + " avgDelta:" + averageDelta + " entries:" + entries
		+ " maxEntries:" + maxEntries + " closed:" + closed;
    }

    public boolean canAddToShard (long num) {
	// Checks run in order: a closed or full shard rejects, a shard with 0 or 1 entries accepts any
	// number, then the range and tolerance tests apply.
	if (closed)
	    return false;
	// Parses as (entries < maxEntries) == false, so it rejects once entries reaches maxEntries.
	if (entries < maxEntries == false) {
	    return false;
	}
	if (entries <= 1)
	    return true;

	if (startNum <= num && endNum >= num) {
	    return true;
	} else if (num > endNum || num < startNum) {
	    // accept values outside the range only within a tolerance based on the remaining capacity
	    long delta = 0;
	    if (num < startNum) {
		delta = (startNum - num);
	    } else if (num > endNum) {
		delta = (num - endNum);
	    } else
		delta = (endNum - num);
	    // Example: maxEntries 1000, entries 950, factor 0.1. The remaining 50 is below 100, so 100
	    // is used; with averageDelta 20 the tolerance is 2000, so a number up to 2000 beyond
	    // either end is accepted.
	    long entriesRemainingAdjusted = this.maxEntries - this.entries;
	    if (entriesRemainingAdjusted < maxEntries * entriesRemainingAdjutmentFactor) {
		entriesRemainingAdjusted = (long) (maxEntries * entriesRemainingAdjutmentFactor);
	    }

	    long maxDeltaTolerence = (long) (entriesRemainingAdjusted * averageDelta);
	    log.debug ("delta:" + delta + " entriesRemainingAdjusted:" + entriesRemainingAdjusted + " averageDelta: "
		    + averageDelta + " maxEntries:" + maxEntries + " maxDeltaTolerence:" + maxDeltaTolerence);
	    if (delta <= maxDeltaTolerence) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Synchronized so that concurrent adds don't lose entry counts or range updates.
     */
    public synchronized void updateShardState (long timeInMillis) {

	// A bound of zero or less counts as unset and is replaced by the first time added.
	if (startNum <= 0 || timeInMillis < startNum) {
	    startNum = timeInMillis;
	}

	if (endNum <= 0 || timeInMillis > endNum) {
	    endNum = timeInMillis;
	}

	// The first add only sets the reference point. After that, the average moves halfway toward
	// each new absolute gap, so an average of 10 and a gap of 30 give 20; a gap of zero leaves it
	// unchanged.
	if (this.lastDateInMillisAdded > 0) {
	    long delta = timeInMillis - lastDateInMillisAdded;
	    if (delta < 0) {
		delta = delta * -1;
	    }
	    if (delta > 0) {
		averageDelta = (averageDelta + delta) / 2;
	    }
	}
	this.lastDateInMillisAdded = timeInMillis;
	this.entries++;

	// Closing happens when entries reaches maxEntries, and the log line is written only on the
	// transition from open to closed.
	if (entries >= maxEntries) {
	    if (!isClosed ()) {
		log.info ("Closing shard " + getId () + " with entries:" + entries);
	    }
	    setClosed (true);
	}

    }

    public long getCreationTime () {
	return creationTime;
    }

    public void setCreationTime (long creationTime) {
	this.creationTime = creationTime;
    }

    /**
     * Compares ids only, so two shard objects with the same id but different counts are equal;
     * hashCode matches this.
     */
    @Override
    public boolean equals (Object obj) {
	Shard otherShard = (Shard) obj;
	return id.equals (otherShard.id);
    }

    @Override
    public int hashCode () {

	return id.hashCode ();
    }

    /**
     * Shallow copy through Object.clone, allowed because the class implements Cloneable;
     * references such as the Configuration object are shared with the copy.
     */
    @Override
    protected Object clone () throws CloneNotSupportedException {

	return super.clone ();
    }

    public long getLastDateInMillisAdded () {
	return lastDateInMillisAdded;
    }

    public void setLastDateInMillisAdded (long lastDateInMillisAdded) {
	this.lastDateInMillisAdded = lastDateInMillisAdded;
    }

    public long getTapeTimeIntervalMin () {
	return tapeTimeIntervalMin;
    }

    public void setTapeTimeIntervalMin (long tapeTimeIntervalMin) {
	this.tapeTimeIntervalMin = tapeTimeIntervalMin;
    }

    public long getTapeEntryNumberMin () {
	return tapeEntryNumberMin;
    }

    public void setTapeEntryNumberMin (long tapeEntryNumberMin) {
	this.tapeEntryNumberMin = tapeEntryNumberMin;
    }

    public long getTapeTimeIntervalMax () {
	return tapeTimeIntervalMax;
    }

    public void setTapeTimeIntervalMax (long tapeTimeIntervalMax) {
	this.tapeTimeIntervalMax = tapeTimeIntervalMax;
    }

    public long getTapeEntryNumberMax () {
	return tapeEntryNumberMax;
    }

    public void setTapeEntryNumberMax (long tapeEntryNumberMax) {
	this.tapeEntryNumberMax = tapeEntryNumberMax;
    }

    public long getVersion () {
	return version;
    }

    public void setVersion (long version) {
	this.version = version;
    }
}
