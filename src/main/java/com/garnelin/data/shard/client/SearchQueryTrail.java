/*
 * Records one step of a search's query history: the query text, its kind, the shard and search
 * instance it ran against, and the result count. It offers a fixed-width and a full text form for
 * logs.
 */
package com.garnelin.data.shard.client;

public class SearchQueryTrail {

	public String searchQuery;
	public SearchQueryTrailType queryType;
	public String description;
	public String shard;
	public String searchInstanceId;
	public long resultCount;
	public String searchInstanceTimeStr;

	/**
	 * Cuts shard and query to at most 80 characters each and right-aligns them in 80-wide columns;
	 * a null shard or query becomes an empty string, and a 200-character query prints only its
	 * first 80.
	 */
	public String shortToString () {
		String shardStr = "";
		int strLength = 80;
		if (shard != null)
			shardStr = shard.substring (0, Math.min (strLength, shard.length ()));
		String queryStr = "";
		if (searchQuery != null)
			queryStr = searchQuery.substring (0, Math.min (strLength, searchQuery.length ()));
		return String.format (
				"Trail [searchInstanceId=%-28s,queryType=%-20s,resultCount=%-8s,description=%-40s,shard=%"
						+ strLength + "s,searchQuery=%" + strLength
						+ "s,searchInstanceTime=%s]",
				searchInstanceId, queryType, resultCount, description, shardStr, queryStr, searchInstanceTimeStr);
	}

	@Override
	public String toString () {
		// Prints shard and query in full; null fields appear as "null".
		return String.format (
				"Trail [searchInstanceId=%-28s,queryType=%-20s,resultCount=%-8s,description=%-40s,shard=%s,searchQuery=%s,searchInstanceTime=%s]",
				searchInstanceId, queryType, resultCount, description, shard, searchQuery, searchInstanceTimeStr);
	}

}
