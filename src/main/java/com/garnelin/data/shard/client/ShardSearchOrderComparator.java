/*
 * Sorts shards by ascending startNum and breaks ties by ascending creation time, so two shards
 * that both start at 100 come oldest first; it returns 0 only when both values match.
 */
package com.garnelin.data.shard.client;

import java.util.Comparator;

public class ShardSearchOrderComparator implements Comparator<Shard>{

	@Override
	public int compare(Shard shard1, Shard shard2) {
		if (shard1.getStartNum() > shard2.getStartNum()) {
			return 1;
		} else if (shard1.getStartNum() < shard2.getStartNum()) {
			return -1;
		}
		
		if (shard1.getCreationTime() > shard2.getCreationTime()) {
			return 1;
		}
		if (shard1.getCreationTime() < shard2.getCreationTime()) {
			return -1;
		}

		// They are equal, not likely
		return 0;

	}


}
