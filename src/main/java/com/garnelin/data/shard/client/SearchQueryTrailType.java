/*
 * Kinds of step stored in SearchQueryTrail.queryType.
 */
package com.garnelin.data.shard.client;

public enum SearchQueryTrailType {
	NORMALQUERY, DRILLDOWNQUERY, ONEMILLISQUERY, MERGEONEMILLISECDATA, DESCRIPTION
}
