/*
 * Moves a data hub tape's read head to one past the highest tape entry number found in a data
 * collection's search engines. call asks the maintenance manager for the maximum tape entry across
 * the given search engines for the namespace and search index, and turns a time interval of -1
 * into 0. It then sends that interval and the entry number plus one to the configured main data
 * hub service through the supplied HTTP client, and finally notifies the optional listener. The
 * constructor or the setters must set the fields before call runs.
 */
package com.garnelin.data.shard.server.task;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.shard.client.SearchEngine;
import com.garnelin.data.shard.client.healthcheck.DataCollectionMaintenanceManager;
import com.garnelin.data.shard.client.healthcheck.TapeEntryInfo;
import com.garnelin.data.util.Configuration;
import com.garnelin.perf.PerformanceMonitor;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

/**
 * Determines the next tape entry to retrieve based on the search engines and sets the read head position to it.
 * 
 */
public class SetNextTapeEntryToRetrieveTask implements Callable<Boolean> {
	static Logger log = Logger.getLogger(SetNextTapeEntryToRetrieveTask.class);

	private List<SearchEngine> searchEngines;
	private String tapeId;
	private String nameSpace;
	private String searchIndexId;
	private SetNextTapeEntryToRetrieveTaskResultListener listener;
	/**
	 * Both collaborators come from singletons when the task is created, not from the caller, so
	 * every task instance shares the same maintenance manager and configuration.
	 */
	private DataCollectionMaintenanceManager healthCheckManager = DataCollectionMaintenanceManager.getInstance();
	private Configuration configuration = Configuration.getInstance();
	/**
	 * Supplied by the caller and used for the data hub request; call uses it without closing it,
	 * so the caller keeps responsibility for its lifetime.
	 */
	private CloseableHttpClient httpClient;

	public SetNextTapeEntryToRetrieveTask(String tapeId, String nameSpace, String searchIndexId,
			List<SearchEngine> searchEngines, SetNextTapeEntryToRetrieveTaskResultListener listener,
			CloseableHttpClient httpClient) {
		super();

		this.searchEngines = searchEngines;
		this.tapeId = tapeId;
		this.nameSpace = nameSpace;
		this.searchIndexId = searchIndexId;
		this.listener = listener;
		this.httpClient = httpClient;
	}

	/**
	 * Timing is recorded under the name FindNextTapeEntryTask.call. If the lookup or the data hub
	 * request throws, the end time is still recorded in the finally block, the exception reaches
	 * the caller and the listener is not notified. TRUE is returned only on the path where nothing
	 * threw.
	 */
	public Boolean call() throws Exception {
		PerformanceMonitor.startTime("FindNextTapeEntryTask.call");
		try {
			String mainDataHubService = configuration.getMainDataHubService();
			TapeEntryInfo maxTapeEntryInfo = healthCheckManager.findMaxTapeEntryForDataCollection(searchEngines,
					nameSpace, searchIndexId);
			// The returned info object itself is changed, so the data hub receives 0 and the
			// listener later sees 0 in the same object instead of -1.
			if (maxTapeEntryInfo.getTapeTimeIntervalMax() == -1) {
				maxTapeEntryInfo.setTapeTimeIntervalMax(0);
			}
			log.info("Setting head position to :" + (maxTapeEntryInfo.getTapeEntryNumberMax() + 1) + " for:" + tapeId);
			// If the highest entry number found is 41, the head is set to 42 together with the
			// (possibly adjusted) maximum time interval; the log line above reports the same 42.
			DataHubClient.setReadHeadPosition(maxTapeEntryInfo.getTapeTimeIntervalMax(),
					maxTapeEntryInfo.getTapeEntryNumberMax() + 1, tapeId, mainDataHubService, httpClient);

			// The listener is optional; a null listener just skips the notification.
			if (listener != null) {
				listener.taskComplete(tapeId, nameSpace, searchIndexId, maxTapeEntryInfo);
			}

		} finally {
			PerformanceMonitor.endTime("FindNextTapeEntryTask.call");
		}
		return Boolean.TRUE;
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
