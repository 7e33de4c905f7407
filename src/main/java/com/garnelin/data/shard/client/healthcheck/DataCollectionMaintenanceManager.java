/*
 * Runs data collection maintenance off the caller's thread. Health checks and tape entry deletions
 * are wrapped as tasks and submitted to one shared pool of four threads, and this single instance
 * is passed to each task as its result listener. When a result comes back through the listener
 * methods, a SetNextTapeEntryToRetrieveTask runs inline to set the next tape entry to retrieve.
 * The data hub is then told to resume, either by marking the health check complete or by unpausing
 * for delete reads. All tasks and data hub calls share the one HTTP client taken at construction.
 */
package com.garnelin.data.shard.client.healthcheck;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.PauseOperation;
import com.garnelin.data.shard.client.SearchEngine;
import com.garnelin.data.shard.client.SearchEngineIndex;
import com.garnelin.data.shard.client.Shard;
import com.garnelin.data.shard.client.json.DataCollectionHealthCheckResult;
import com.garnelin.data.shard.client.json.HealthCheckResultShard;
import com.garnelin.data.shard.client.json.SearchEngineDCHealthCheckResult;
import com.garnelin.data.shard.client.response.GetSearchEngineIndexResponse;
import com.garnelin.data.shard.server.task.DeleteTapeEntriesFromDataCollectionTask;
import com.garnelin.data.shard.server.task.DeleteTapeEntriesResultListener;
import com.garnelin.data.shard.server.task.HealthCheckTask;
import com.garnelin.data.shard.server.task.HealthCheckTaskResultListener;
import com.garnelin.data.shard.server.task.SetNextTapeEntryToRetrieveTask;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.NamedThreadFactory;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class DataCollectionMaintenanceManager implements HealthCheckTaskResultListener, DeleteTapeEntriesResultListener {

	static Logger log = Logger.getLogger(DataCollectionMaintenanceManager.class);
	private CloseableHttpClient httpClient;
	private ExecutorService dataCollectionMaintenanceActivitiesPool;
	/**
	 * Read once when the instance is built; the main data hub address is fetched from it again on
	 * each callback.
	 */
	private Configuration configuration = Configuration.getInstance();
	
	private static DataCollectionMaintenanceManager instance;
    /**
     * The static block creates the instance when the class is first loaded, so the pool and client
     * already exist before any call to getInstance.
     */
    static
    {
       instance = new DataCollectionMaintenanceManager();
    }
    private DataCollectionMaintenanceManager()
    {
    	ThreadFactory threadFactory = new NamedThreadFactory("dataCollectionMaintenanceActivitiesThread");
    	// At most four maintenance tasks run at once; further submissions wait in the queue.
    	dataCollectionMaintenanceActivitiesPool = Executors.newFixedThreadPool(4, threadFactory);
    	httpClient = HttpClientConnectionManager.dataHubClient;
    }
    public static DataCollectionMaintenanceManager getInstance()
    {
       return instance;
    }
	/**
	 * Fetches each engine's index with its shards and keeps the highest tape entry number,
	 * together with the time interval of that same shard. Because the test is >=, a tie goes to
	 * the shard seen last: shards (number 5, interval 100) then (5, 200) give 5 and 200. With no
	 * engines or no shards, both values stay -1.
	 */
	public TapeEntryInfo findMaxTapeEntryForDataCollection(
			List<SearchEngine> searchEngines, String nameSpace, String searchIndexId) {
		long tapeTimeIntervalMax = -1;
		long tapeEntryNumberMax = -1;
		@SuppressWarnings("rawtypes")
		Iterator iterator = searchEngines.iterator();
		while (iterator.hasNext()) {
			SearchEngine searchEngine = (SearchEngine) iterator.next();
			
			GetSearchEngineIndexResponse searchIndexRes = searchEngine.getSearchIndex(nameSpace, searchIndexId, true);

			SearchEngineIndex searchEngineIndex = searchIndexRes.getSearchEngineIndex();
			List<Shard> shards = searchEngineIndex.getShards();
			Iterator iterator2 = shards.iterator();
			while (iterator2.hasNext()) {
				Shard shard = (Shard) iterator2.next();
				if (shard.getTapeEntryNumberMax() >= tapeEntryNumberMax) {
					tapeEntryNumberMax = shard.getTapeEntryNumberMax();
					tapeTimeIntervalMax = shard.getTapeTimeIntervalMax();
				}
			}
		}
		TapeEntryInfo tei = new TapeEntryInfo();
		tei.setTapeEntryNumberMax(tapeEntryNumberMax);
		tei.setTapeTimeIntervalMax(tapeTimeIntervalMax);
		return tei;
	}
	/**
	 * Returns as soon as the task is queued; the outcome arrives later through
	 * healthCheckTaskResults.
	 */
	public void doDataCollectionHealthCheck(String tapeId, String nameSpace, String searchIndexId,
			List<SearchEngine> searchEngines, long waitBeforeHealthCheck) {
		HealthCheckTask task = new HealthCheckTask(tapeId, nameSpace, searchIndexId, searchEngines, 
				this, httpClient, waitBeforeHealthCheck);
		dataCollectionMaintenanceActivitiesPool.submit(task);

	}
	public void doDeleteTapeEntriesFromDataCollection(String tapeId, String nameSpace, String searchIndexId,
			List<SearchEngine> searchEngines, long waitBeforeDelete, long tapeEntriesStart, long tapeEntriesEnd) {
		DeleteTapeEntriesFromDataCollectionTask task = new DeleteTapeEntriesFromDataCollectionTask(tapeId, nameSpace, searchIndexId,
				searchEngines, this, httpClient, waitBeforeDelete);
		// The range is set before submit because a pool thread may start the task as soon as it is
		// queued.
		task.setTapeEntryDeleteEnd(tapeEntriesEnd);
		task.setTapeEntryDeleteStart(tapeEntriesStart);
		dataCollectionMaintenanceActivitiesPool.submit(task);

	}
	
    /**
     * Shuts down the pool to make sure all task threads exit.
     */
    public void shutDown() {
    	log.info("Shutting down HealthCheckActivities Pool.");
    	dataCollectionMaintenanceActivitiesPool.shutdown();
    	try {
			// Waits up to 10 seconds for running and queued tasks to finish. shutdownNow then
			// interrupts whatever is left, and it runs even if the wait was interrupted.
			dataCollectionMaintenanceActivitiesPool.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	dataCollectionMaintenanceActivitiesPool.shutdownNow();
    	
    }
	@Override
	public void healthCheckTaskResults(HealthCheckTask task,	
			DataCollectionHealthCheckResult healthCheckResult) {
		// If all good, set the next tape entry to retrieve

		String mainDataHubService = configuration.getMainDataHubService();
		// Nothing happens unless the check itself ran and every shard reported no error; in any
		// other case no follow-up step is taken.
		if (!healthCheckResult.isHealthCheckFailed()) {
			boolean healthy = checkIfHealthy(healthCheckResult);
			if (healthy) {
				
				SetNextTapeEntryToRetrieveTask setNextTapeEntryTask = new SetNextTapeEntryToRetrieveTask(
						healthCheckResult.getTapeId(),  healthCheckResult.getNameSpace(), healthCheckResult.getSearchIndexId(), 
						task.getSearchEngines(), null, httpClient);
				
		        // A failure while setting the next entry is only printed, and the data hub is
		        // still told that the health check is complete.
		        try {
					setNextTapeEntryTask.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Start reading datacollection again
				DataHubClient.setStateStartHealthCheckComplete(healthCheckResult.getTapeId(), 
						mainDataHubService, httpClient, false);		
		        
			}
		}
	}

	/**
	 * Returns false at the first shard result flagged as an error on any engine. It returns true
	 * when there are none, including when the lists are empty. Each engine's result list must be
	 * non-null, or iterating it throws NullPointerException.
	 */
	private boolean checkIfHealthy(
			DataCollectionHealthCheckResult healthCheckResult) {
		
		List<SearchEngineDCHealthCheckResult> engineHealthCheckResultsList = healthCheckResult.getEngineHealthCheckResultsList();

		Iterator iterator = engineHealthCheckResultsList.iterator();
		while (iterator.hasNext()) {
			SearchEngineDCHealthCheckResult searchEngineDCHealthCheckResult = (SearchEngineDCHealthCheckResult) iterator.next();
			List<HealthCheckResultShard> healthCheckResults = searchEngineDCHealthCheckResult.getHealthCheckResults();
			Iterator iterator2 = healthCheckResults.iterator();
			while (iterator2.hasNext()) {
				HealthCheckResultShard healthCheckResultShard = (HealthCheckResultShard) iterator2.next();
				if (healthCheckResultShard.isError()) {
					return false;
				}
			}
		}
		return true;
		
	}
	@Override
	public void deleteTapeEntriesResults(DeleteTapeEntriesFromDataCollectionTask task) {
		// Set next tape entry
		SetNextTapeEntryToRetrieveTask setNextTapeEntryTask = new SetNextTapeEntryToRetrieveTask(
				task.getTapeId(), task.getNameSpace(), task.getSearchIndexId(),
				task.getSearchEngines(), null, httpClient);
		
        // As in the health check path, a failure here is only printed, and the unpause below still
        // runs.
        try {
			setNextTapeEntryTask.call();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String mainDataHubService = configuration.getMainDataHubService();
		DataHubClient.pauseOperation(task.getTapeId(), mainDataHubService, httpClient, PauseOperation.UNPAUSE_FOR_DELETE_READ);
		


	}


}
