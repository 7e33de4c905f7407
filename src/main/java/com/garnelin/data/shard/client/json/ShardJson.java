/*
 * Describes one shard: its identifier, the range of numeric keys from startNum to endNum, entries
 * held against maxEntries, the average gap between keys and whether it is closed, plus timestamps
 * and tape bounds. canAddToShard decides whether a new key may go here. It accepts keys inside the
 * range, and keys outside it when their distance from the nearer bound fits a tolerance scaled by
 * remaining capacity and averageDelta. compareTo puts closed shards before open ones and then
 * orders by start number, so sorting ascending ends with the open shard that has the highest
 * start.
 */
package com.garnelin.data.shard.client.json;

import com.garnelin.data.util.Configuration;

import org.apache.log4j.Logger;

public class ShardJson implements Comparable<ShardJson> {
    
	/**
	 * Shared by all instances, and canAddToShard logs at info level on every out-of-range check.
	 */
	static Logger log = Logger.getLogger(ShardJson.class);

    /**
     * Field initializers run before the constructor body, so configuration is already set when the
     * constructor reads the adjustment factor from it.
     */
    private Configuration configuration = Configuration.getInstance();
    private String id;
    private String namespace;
    private String indexMainDisk;
    private long startNum;
    private long endNum;
    private long entries;
    private long maxEntries;
    private long version;
    private double averageDelta;
    private boolean closed;
    /**
     * Copied once from Configuration in the constructor and has no setter, so later configuration
     * changes do not reach an existing shard.
     */
    private double entriesRemainingAdjustmentFactor;
    
    private long creationTime;
    private long lastDateInMillisAdded;
	/**
	 * Minimums start at Long.MAX_VALUE and maximums at -1, so until they are set, any nonnegative
	 * value is below the minimum and above the maximum.
	 */
	private long tapeTimeIntervalMin = Long.MAX_VALUE;
	private long tapeEntryNumberMin  = Long.MAX_VALUE;
    private long tapeTimeIntervalMax = -1;
    private long tapeEntryNumberMax = -1;
    
    
    /**
     * version, namespace and indexMainDisk are not parameters here and stay 0 or null until their
     * setters run, and the tape bounds keep their initial values.
     */
    public ShardJson(String id, long startNum, long endNum, long entries,
                     long maxEntries, double averageDelta, boolean closed, long creationTime, long lastDateInMillisAdded) {
        super();
        this.id = id;
        this.startNum = startNum;
        this.endNum = endNum;
        this.entries = entries;
        this.maxEntries = maxEntries;
        this.averageDelta = averageDelta;
        this.closed = closed;
        this.creationTime = creationTime;
        this.entriesRemainingAdjustmentFactor = configuration.getEntriesRemainingAdjutmentFactor(); 
        this.lastDateInMillisAdded = lastDateInMillisAdded;
    }
    
    public boolean isClosed() {
        return closed;
    }
    public void setClosed(boolean closed) {
        this.closed = closed;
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
    /**
     * The parameter is named startTime, but it sets the start key number.
     */
    public void setStartNum(long startTime) {
        this.startNum = startTime;
    }
    public long getEndNum() {
        return endNum;
    }
    public void setEndNum(long endTime) {
        this.endNum = endTime;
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
     * open shards are "greater than" closed shards
     * for shards that are both open or both closed - higher start numbers are "greater than" lower start numbers
     */
    @Override
    public int compareTo(ShardJson otherShard) {
       // When both shards share the closed state, order depends on startNum alone, so two shards
       // with equal startNum compare as 0 whatever their ids.
       if ( this.closed == otherShard.closed ) {
           if ( this.startNum > otherShard.startNum )  {
               return 1;
           } else if ( this.startNum < otherShard.startNum ) {
               return -1;
           } else {
               return 0;
           }
       } else if ( !this.closed ) {
           // In mixed states the open shard is greater: an open shard with startNum 5 against a
           // closed one with startNum 100 returns 1.
           return 1;
       } else {
           return -1;
       }
    }

    /**
     * Leaves out namespace, version, timestamps and tape fields.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        return buffer.append(id).append(" startNum:").append(startNum).append(" endNum:").append(endNum)
                .append(" avgDelta:").append(averageDelta).append(" entries:").append(entries)
                .append(" maxEntries:").append(maxEntries).append(" closed:").append(closed).toString();
    }

    /**
     * if the shard is closed or full, it's always false
     * if the key falls within the range of the shard, it's true
     * if the delta from either the high end or the low end is within the tolerance derived from
     * the remaining entries and the average delta, return true
     * @param newKey the key to be added
     * @return whether the key can be added to this shard
     */
    public boolean canAddToShard(long newKey) {
        // A closed shard rejects every key, including keys inside its range.
        if ( closed ) {
            return false;
        } else if ( entries < maxEntries ) {
        	// Reached only while entries is below maxEntries, and a shard at or above capacity
        	// falls through to false. Keys equal to either bound count as inside.
        	if (startNum <= newKey && endNum >= newKey) {
        		return true;
        	} else {
                if ( newKey > endNum || newKey < startNum ) {
                    // delta is the distance from the nearer bound: startNum minus newKey below the
                    // range, newKey minus endNum above it.
                    long delta = 0;
                    if ( newKey < startNum ) {
                       delta = startNum - newKey;
                    } else {
                        if ( newKey > endNum ) {
                            delta = newKey - endNum;
                        } 
                    }
                    // Remaining capacity gets a floor of maxEntries times the factor, so a nearly
                    // full shard still has some tolerance. With maxEntries 1000, entries 950 and
                    // factor 0.1, remaining is 50, which is below 100, so 100 is used.
                    long entriesRemainingAdjusted = maxEntries - entries;
                    if ( entriesRemainingAdjusted < maxEntries * entriesRemainingAdjustmentFactor ) {
                        // The cast truncates, so maxEntries 1005 with factor 0.1 gives 100.
                        entriesRemainingAdjusted = (long) ( maxEntries * entriesRemainingAdjustmentFactor );
                    }
                    // Continuing the example with averageDelta 2.5, the tolerance is 250, so a key
                    // 200 past endNum is accepted and one 300 past is rejected. An averageDelta of
                    // 0 gives a tolerance of 0, which accepts no out-of-range key.
                    long maxDeltaTolerence = (long) (entriesRemainingAdjusted * averageDelta);
                	log.info("delta:" + delta + " entriesRemainingAdjusted:" + entriesRemainingAdjusted + " maxEntries:" + maxEntries + " maxDeltaTolerence:" + maxDeltaTolerence);
                    if ( delta <= maxDeltaTolerence ) {
                        return true;                    
                    }
                }
        	}
        } 
        // Reached for closed or full shards, and for out-of-range keys beyond the tolerance.
        return false;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getLastDateInMillisAdded() {
        return lastDateInMillisAdded;
    }

    public void setLastDateInMillisAdded(long lastDateInMillisAdded) {
        this.lastDateInMillisAdded = lastDateInMillisAdded;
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

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getIndexMainDisk() {
        return indexMainDisk;
    }

    public void setIndexMainDisk(String indexMainDisk) {
        this.indexMainDisk = indexMainDisk;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

}
