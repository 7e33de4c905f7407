/*
 * Ties one search engine to the shard results it reported in a health check.
 */
package com.garnelin.data.shard.client.json;

import com.garnelin.data.shard.client.SearchEngine;

import java.util.List;

public class SearchEngineDCHealthCheckResult {
	private SearchEngine searchEngine;
	/**
	 * Null until set, and checkIfHealthy iterates it directly, so it must be set, if only to an
	 * empty list, before the result is passed on.
	 */
	List<HealthCheckResultShard> healthCheckResults;

	public SearchEngine getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(SearchEngine searchEngine) {
		this.searchEngine = searchEngine;
	}

	public List<HealthCheckResultShard> getHealthCheckResults() {
		return healthCheckResults;
	}

	public void setHealthCheckResults(
			List<HealthCheckResultShard> healthCheckResults) {
		this.healthCheckResults = healthCheckResults;
	}

}
