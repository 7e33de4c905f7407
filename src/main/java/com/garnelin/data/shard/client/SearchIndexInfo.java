/*
 * Mutable holder describing one search index: its id, name, namespace, entry count, earliest and
 * last numbers, and the shards it covers. It has getters and setters only, with no validation or
 * derived values.
 */
package com.garnelin.data.shard.client;

import java.util.ArrayList;
import java.util.List;

public class SearchIndexInfo {
	private String id;
	private String name;
	private String indexNameSpace;
	/**
	 * Starts as an empty list, so toString can take its size before setShardInfos is called;
	 * setting null makes toString throw.
	 */
	private List<ShardInfo> shardInfos = new ArrayList<ShardInfo> ();
	private long numEntries;
	private long earliestNumber;
	private long lastNumber;

	public String getId () {
		return id;
	}
	public void setId (String id) {
		this.id = id;
	}

	public String getName () {
		return name;
	}
	public void setName (String name) {
		this.name = name;
	}
	public String getIndexNameSpace () {
		return indexNameSpace;
	}
	public void setIndexNameSpace (String indexNameSpace) {
		this.indexNameSpace = indexNameSpace;
	}
	public long getEarliestNumber () {
		return earliestNumber;
	}
	public void setEarliestNumber (long earliestNumber) {
		this.earliestNumber = earliestNumber;
	}
	public long getLastNumber () {
		return lastNumber;
	}
	public void setLastNumber (long lastNumber) {
		this.lastNumber = lastNumber;
	}
	public long getNumEntries () {
		return numEntries;
	}
	public void setNumEntries (long numEntries) {
		this.numEntries = numEntries;
	}
	public List<ShardInfo> getShardInfos () {
		return shardInfos;
	}
	public void setShardInfos (List<ShardInfo> shardInfos) {
		this.shardInfos = shardInfos;
	}

	@Override
	public String toString () {
		// Reports each field twice, directly and through its getter, prints the whole shard list,
		// and ends with Object's class-and-hash text, so the output grows with the number of
		// shards.
		return String.format (
				"SearchIndexInfo [id=%s, name=%s, indexNameSpace=%s, shardInfoCount=%s, numEntries=%s, earliestNumber=%s, lastNumber=%s, getId()=%s, getName()=%s, getIndexNameSpace()=%s, getEarliestNumber()=%s, getLastNumber()=%s, getNumEntries()=%s, getShardInfos()=%s, getClass()=%s, hashCode()=%s, toString()=%s]",
				id, name, indexNameSpace, shardInfos.size (), numEntries, earliestNumber, lastNumber, getId (), getName (),
				getIndexNameSpace (), getEarliestNumber (), getLastNumber (), getNumEntries (), getShardInfos (),
				getClass (), hashCode (), super.toString ());
	}


}
