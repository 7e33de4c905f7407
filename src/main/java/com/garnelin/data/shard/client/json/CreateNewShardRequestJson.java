/*
 * Request body for creating a shard in a search index. It gives the namespace, the index id and
 * name, a main disk value, an engine number, and the entry limit and average delta for the new
 * shard.
 */
package com.garnelin.data.shard.client.json;

public class CreateNewShardRequestJson extends SearchEngineRequestJson {
	private String nameSpace;
	private String indexMainDisk;
	private String searchIndexId;
	private String searchIndexName;
	/**
	 * The numeric fields are primitives, so an unset engine number or entry limit is sent as 0,
	 * and an unset average delta as 0.0.
	 */
	private int searchEngineNum;
	private long maxEntries;
	private double averageDelta;

	public String getNameSpace() {
		return nameSpace;
	}

	public String getSearchIndexId() {
		return searchIndexId;
	}

	public String getSearchIndexName() {
		return searchIndexName;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public void setSearchIndexId(String searchIndexId) {
		this.searchIndexId = searchIndexId;
	}

	public void setSearchIndexName(String searchIndexName) {
		this.searchIndexName = searchIndexName;
	}

	public int getSearchEngineNum() {
		return searchEngineNum;
	}

	public void setSearchEngineNum(int searchEngineNum) {
		this.searchEngineNum = searchEngineNum;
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

	public String getIndexMainDisk() {
		return indexMainDisk;
	}

	public void setIndexMainDisk(String indexMainDisk) {
		this.indexMainDisk = indexMainDisk;
	}

}
