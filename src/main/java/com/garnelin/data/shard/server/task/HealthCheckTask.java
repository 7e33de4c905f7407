/*
 * Runs a health check of one search index across a list of search engines and hands the combined
 * result to a listener. call first asks the main data hub to mark a health check as started for
 * the tape, and it returns at once if one is already running. Otherwise it sleeps, then collects
 * and logs each engine's per-shard results. A HealthCheckFailureException from any engine marks
 * the result failed, drops the results gathered so far and tells the data hub the check is
 * complete.
 */
package com.garnelin.data.shard.server.task;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.DataHubStartHealthCheckResponseJson;
import com.garnelin.data.shard.client.HealthCheckFailureException;
import com.garnelin.data.shard.client.SearchEngine;
import com.garnelin.data.shard.client.json.DataCollectionHealthCheckResult;
import com.garnelin.data.shard.client.json.HealthCheckResultShard;
import com.garnelin.data.shard.client.json.SearchEngineDCHealthCheckResult;
import com.garnelin.data.util.Configuration;
import com.garnelin.perf.PerformanceMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class HealthCheckTask implements Callable<Boolean> {

	static Logger log = Logger.getLogger(HealthCheckTask.class);

	private List<SearchEngine> searchEngines;
	private String tapeId;
	private String nameSpace;
	private String searchIndexId;
	private HealthCheckTaskResultListener listener;
	private Configuration configuration = Configuration.getInstance();
	private long waitBeforeHealthCheckTime;
	private CloseableHttpClient httpClient;

	public HealthCheckTask(String tapeId, String nameSpace,
			String searchIndexId, List<SearchEngine> searchEngines,
			HealthCheckTaskResultListener listener,
			CloseableHttpClient httpClient, long waitBeforeHealthCheckTimeMs) {
		super();
		this.searchEngines = searchEngines;
		this.tapeId = tapeId;
		this.nameSpace = nameSpace;
		this.searchIndexId = searchIndexId;
		this.listener = listener;
		this.httpClient = httpClient;
		this.waitBeforeHealthCheckTime = waitBeforeHealthCheckTimeMs;
	}

	@Override
	public Boolean call() throws Exception {

		PerformanceMonitor.startTime("HealthCheckTask.call");

		try {

			String mainDataHubService = configuration.getMainDataHubService();
			DataHubStartHealthCheckResponseJson setStateResponse = DataHubClient
					.setStateStartHealthCheck(this.tapeId, mainDataHubService,
							httpClient);
			// Stops a second check from running in parallel for the same tape. Returning here
			// skips the listener.
			if (setStateResponse.isHealthCheckAlreadyInProgress()) {

				log.info("Health Check already in progress, not running another health check in parallel. Stopping HealthCheckTask.");
				return Boolean.TRUE;
			}

			// The wait happens before any engine is queried.
			Thread.sleep(this.waitBeforeHealthCheckTime);

			log.info("Waiting " + this.waitBeforeHealthCheckTime
					+ "ms before starting healthcheck.");

			List<SearchEngineDCHealthCheckResult> engineHealthCheckResultsList = new ArrayList<SearchEngineDCHealthCheckResult>();
			DataCollectionHealthCheckResult result = new DataCollectionHealthCheckResult(
					engineHealthCheckResultsList, this.tapeId, this.nameSpace,
					this.searchIndexId);
			// The try covers the whole loop, so one failing engine stops the remaining engines
			// from being checked.
			try {
				for (SearchEngine searchEngine : searchEngines) {

					List<HealthCheckResultShard> healthCheckResults = searchEngine
							.performHealthCheckForSearchIndex(nameSpace,
									searchIndexId);
					logHealthCheckResults(healthCheckResults);
					SearchEngineDCHealthCheckResult engineHealthCheckResults = new SearchEngineDCHealthCheckResult();
					engineHealthCheckResults
							.setHealthCheckResults(healthCheckResults);
					engineHealthCheckResults.setSearchEngine(searchEngine);
					engineHealthCheckResultsList
							.add(engineHealthCheckResults);
				}

			} catch (HealthCheckFailureException e) {

				log.error(e.getMessage(), e);
				result.setHealthCheckFailed(true);
				// Clears the list held by the result, so a failed check carries no partial engine
				// results.
				List<SearchEngineDCHealthCheckResult> engineHealthCheckResultsList2 = result
						.getEngineHealthCheckResultsList();
				if (engineHealthCheckResultsList2 != null) {
					engineHealthCheckResultsList2.clear();
				}

				// The completion call to the data hub is made here only on the failure path, with
				// true as its flag.
				DataHubClient.setStateStartHealthCheckComplete(this.tapeId,
						mainDataHubService, httpClient, true);

			}

			// The listener is optional. On the failure path it still receives the result, now
			// marked as failed.
			if (listener != null) {
				listener.healthCheckTaskResults(this, result);
			}

		} finally {
			PerformanceMonitor.endTime("HealthCheckTask.call");
		}
		// Every normal exit, including the in-progress case and a failed check, returns TRUE;
		// other exceptions propagate.
		return Boolean.TRUE;
	}

	/**
	 * Builds one multi-line message with a line per shard result and logs it at info level.
	 */
	private void logHealthCheckResults(List<HealthCheckResultShard> results) {
		StringBuilder sb = new StringBuilder();
		sb.append("Health Check Results:\n");
		for (HealthCheckResultShard healthCheckResultJson : results) {
			sb.append("\tSearchIndexId:"
					+ healthCheckResultJson.getSearchIndexId() + " NameSpace:"
					+ healthCheckResultJson.getNamespace() + " shardId:"
					+ healthCheckResultJson.getShardId() + " error:"
					+ healthCheckResultJson.isError() + " message:"
					+ healthCheckResultJson.getMessage());
			sb.append("\n");
		}
		log.info(sb.toString());
	}

	public List<SearchEngine> getSearchEngines() {
		return searchEngines;
	}

	public void setSearchEngines(List<SearchEngine> searchEngines) {
		this.searchEngines = searchEngines;
	}

	public String getTapeId() {
		return tapeId;
	}

	public void setTapeId(String tapeId) {
		this.tapeId = tapeId;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getSearchIndexId() {
		return searchIndexId;
	}

	public void setSearchIndexId(String searchIndexId) {
		this.searchIndexId = searchIndexId;
	}

}
