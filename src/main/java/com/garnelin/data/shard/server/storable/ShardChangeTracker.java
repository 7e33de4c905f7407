/*
 * A ring buffer of periods for a shard. nextTimeStamp opens a period in the next slot, and
 * updateTimestampStats widens that slot's min and max of added entry times. hasShardChangedForTime
 * asks whether entries added since a given moment fall inside a time range.
 */
package com.garnelin.data.shard.server.storable;

import com.garnelin.data.util.Configuration;

public class ShardChangeTracker {

	private Configuration configuration = Configuration.getInstance();

	// position 0 - timeStamp
	// position 1 - min
	// position 2 - max
	private int currentTimeStampIndex = -1;
	/**
	 * There is one row per slot, sized by the configured count or by the constructor argument. A 0
	 * in min or max means not yet set.
	 */
	private long[][] timeStampStats;

	int numOfTimestampsToTrack = 0;

	public ShardChangeTracker() {
		numOfTimestampsToTrack = configuration
				.getNumberOfSearchTimestampsToTrack();
		timeStampStats = new long[numOfTimestampsToTrack][3];
	}

	public ShardChangeTracker(int numOfTimestampsToTrack) {
		timeStampStats = new long[numOfTimestampsToTrack][3];
		this.numOfTimestampsToTrack = numOfTimestampsToTrack;
	}

	public void nextTimeStamp() {

		nextTimeStamp(System.currentTimeMillis());
	}

	/**
	 * After the last slot the index wraps to 0. Only the timestamp is written, so a reused slot
	 * keeps the min and max it already held.
	 */
	public void nextTimeStamp(long timeStamp) {
		currentTimeStampIndex++;
		if (currentTimeStampIndex >= numOfTimestampsToTrack) {
			currentTimeStampIndex = 0;
		}
		long statsArray[] = timeStampStats[currentTimeStampIndex];
		statsArray[0] = timeStamp;
	}

	public void updateTimestampStats(long newTimeAdded) {
		if (currentTimeStampIndex < 0) {
			nextTimeStamp();
		}
		long statsArray[] = timeStampStats[currentTimeStampIndex];
		if (statsArray[1] == 0 || statsArray[1] > newTimeAdded) {
			statsArray[1] = newTimeAdded;
		}

		if (statsArray[2] == 0 || statsArray[2] < newTimeAdded) {
			statsArray[2] = newTimeAdded;
		}
	}

	public boolean hasShardChangedForTime(long timeStamp, long minTime,
			long maxTime) {

		int timeStampToStart = -1;
		long statMin = -1;
		long statMax = -1;

		// Picks the slot with the latest timestamp not after the query. The gap must be strictly
		// below the query value, so a slot whose timestamp is 0 is never picked.
		long leastDifference = timeStamp;
		for (int n = 0; n < timeStampStats.length; n++) {
			if (timeStampStats[n][0] <= timeStamp) {
				if (timeStamp - timeStampStats[n][0] < leastDifference) {
					leastDifference = timeStamp - timeStampStats[n][0];
					timeStampToStart = n;
				}
			}
		}

		if (timeStampToStart == -1) {
			return false;
		}

		// Merges min and max over that slot and every later one. Slots at 100 (5..9) and 200
		// (20..30) with a query at 150 start at 100 and merge to 5..30. That overlaps the range
		// 10..15, so the method returns true.
		for (int n = 0; n < timeStampStats.length; n++) {
			if (timeStampStats[n][0] >= timeStampStats[timeStampToStart][0]) {
				if (timeStampStats[n][1] < statMin || statMin == -1) {
					statMin = timeStampStats[n][1];
				}
				if (timeStampStats[n][2] > statMax || statMax == -1) {
					statMax = timeStampStats[n][2];
				}
			}
		}

		// test the low value
		if (statMax < minTime) {
			return false;
		}

		// test the high value
		if (statMin > maxTime) {
			return false;
		}

		// still here so has changed
		return true;
	}

}
