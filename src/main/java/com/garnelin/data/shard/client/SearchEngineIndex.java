/*
 * Holds the shards of one index identified by id, name and namespace. Shards are kept sorted by
 * their natural ordering: adding sorts the list, and an update sorts it again only when the
 * replaced shard's start number was -1 or the shard has just closed. The mutating methods
 * synchronize on the index. getShards returns the list itself rather than a copy.
 */
package com.garnelin.data.shard.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SearchEngineIndex  {

	
	static Logger log = Logger.getLogger(SearchEngineIndex.class);
	
	private String id;
	private String name;
	private String nameSpace;
	/**
	 * Sorted with Collections.sort, so Shard must be Comparable.
	 */
	List<Shard> shards = new ArrayList<Shard>();
	

	
	public synchronized void addShard(Shard shard) {
		shards.add(shard);
		reOrderShards();
	}
	public void reOrderShards () {
		Collections.sort(shards);
	}
	/**
	 * Add a shard, or update an existing shard if it already exists
	 * @param shard
	 */
	public synchronized void addOrUpdateShard (Shard shard) {
		// Replaces a shard with the same id at its current position, so the list is re-sorted only
		// in the two cases below. An unknown id is appended and the list is sorted.
		int index = 0;
		for (Shard existingShard : shards) {
			if (existingShard.getId().equals(shard.getId())) {
				shards.set(index, shard);
				if (existingShard.getStartNum() == -1) {
					reOrderShards();
				}
				if (shard.isClosed() && !existingShard.isClosed()) {
					reOrderShards();
				}
				return;
			}
			index ++;
		}
		addShard(shard);
	}
	/**
	 * Removes every shard whose id appears in the list; ids that match nothing are ignored.
	 */
	public synchronized void deleteShard(List<String> shardIdsToDelete) {
		Iterator<Shard> iterator = shards.iterator();
		while (iterator.hasNext()) {
			Shard existingShard = iterator.next();
			Iterator shardIdsToDeleteIterator = shardIdsToDelete.iterator();
			while (shardIdsToDeleteIterator.hasNext()) {
				String shardIdToDelete = (String) shardIdsToDeleteIterator.next();
				if (existingShard.getId().equals(shardIdToDelete)) {
					iterator.remove();
				}
			}
		} 
	}
	public void clearShards() {
		shards.clear();
	}
	public List<Shard> getShards() {
		return shards;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameSpace() {
		return nameSpace;
	}
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals (Object obj) {
		// Equality compares id, name and namespace, and hashCode sums their hashes.
		SearchEngineIndex otherIndex = (SearchEngineIndex) obj;
		if (otherIndex.id.equals(id) && otherIndex.name.equals(name) && otherIndex.nameSpace.equals(nameSpace)) {
			return true;
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return id.hashCode() + name.hashCode() + nameSpace.hashCode();
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return id + " " + shards;
	}
}
