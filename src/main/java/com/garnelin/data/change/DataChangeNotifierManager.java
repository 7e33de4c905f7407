/*
 * Builds and runs the outgoing side of change notification. The factory methods fill a notifier
 * task with the changed item's id, its type, its JSON class name and the organization converted to
 * JSON, and submitChangeNotifierTask runs the task on a fixed pool sized from Configuration.
 * startDataChangeNotifierService must be called first, because it creates the pool and picks up
 * the shared HTTP client. Tasks built before it carry a null client, and submissions made before
 * it are logged and dropped.
 */
package com.garnelin.data.change;

import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.user.Organization;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.NamedThreadFactory;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

/** 
 * This class is responsible to notify the data hubs about data change,
 * that could be a change in user node organization or datacollection.
 *
 */
public class DataChangeNotifierManager {
	
	static Logger log = Logger.getLogger(DataChangeNotifierManager.class);
	
	private ExecutorService dataChangeNotifierThreadPool;
	private Configuration configuration = Configuration.getInstance();
	private boolean started = false;

	private static DataChangeNotifierManager dataChangeNotifierManager = new DataChangeNotifierManager();
	private UserNodeServiceManager userNodeServiceManager = UserNodeServiceManager.getInstance();
	/**
	 * Shared client copied from HttpClientConnectionManager at start and handed to every task this
	 * class builds.
	 */
	private CloseableHttpClient httpClient = null;
	
	/**
	 * Calls after the first are ignored because started is never reset.
	 */
	public void startDataChangeNotifierService() {
		if(!started) {
			log.info("Starting ExecutorService with " + configuration.getNumberOfThreadsForDataChangeNotification() + " threads for DataChangeNotificationManager.");				
			ThreadFactory threadFactory = new NamedThreadFactory("dataChangeNotifierThread");
			dataChangeNotifierThreadPool = Executors.newFixedThreadPool(configuration.getNumberOfThreadsForDataChangeNotification(), threadFactory);			
			httpClient = HttpClientConnectionManager.dataChangeNotificationClient;
			started = true;			
		}		
	}

	public void submitChangeNotifierTask(DataChangeNotifierTask task) {
		if(!started) {
			log.error("DataChangeNotifierManager not started");
			return;
		}
		dataChangeNotifierThreadPool.submit(task);		
	}
	
	/**
	 * Converts the organization once and takes as the changed data the search index entry whose id
	 * equals the index's persistance id; if no entry matches, the changed data stays null. For an
	 * organization with index ids a and b, a change to b scans past a, sets b and stops.
	 */
	public DataCollectionChangeNotifierTask getDataCollectionChangeNotifierTask(SearchIndex searchIndex, Organization organization) {
		DataCollectionChangeNotifierTask task = new DataCollectionChangeNotifierTask();
		task.setHttpClient(httpClient);
		task.setChangedDataId(searchIndex.getPersistanceId());
		task.setChangedDataType(SearchIndex.PERSISTANCE_TYPE);
		task.setChangedDataClass(SearchIndexJson.class.getName());

		OrganizationJson orgJson = userNodeServiceManager.convertOrganizationJson(organization);
		task.setOrganization(orgJson);
		List<SearchIndexJson> searchIndexList = orgJson.getSearchIndexList();
		for(SearchIndexJson searchIndexJson : searchIndexList) {
			if(searchIndexJson.getId().equals(searchIndex.getPersistanceId())) {
				task.setChangedData(searchIndexJson);
				break;
			}
		}
		
		return task;
	}
	
	public OrganizationChangeNotifierTask getOrganizationChangeNotifierTask(Organization organization) {
		OrganizationChangeNotifierTask task = new OrganizationChangeNotifierTask();
		task.setHttpClient(httpClient);
		task.setChangedDataId(organization.getPersistanceId());
		task.setChangedDataType(Organization.PERSISTANCE_TYPE);
		task.setChangedDataClass(OrganizationJson.class.getName());
		
		// The same converted organization serves as both the context and the changed data.
		OrganizationJson orgJson = userNodeServiceManager.convertOrganizationJson(organization);
		task.setOrganization(orgJson);
		task.setChangedData(orgJson);
		
		return task;
	}
	
	public void stopDataChangeNotifierService() {
		if(!started) {
			return;
		}		
		log.info("Shutting down DataChangeNotifierService");				
		dataChangeNotifierThreadPool.shutdown();
		 try {
			// Queued notifications get up to 10 seconds to finish before shutdownNow interrupts
			// any that are still running.
			dataChangeNotifierThreadPool.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		 dataChangeNotifierThreadPool.shutdownNow();
	}	

	public static DataChangeNotifierManager getInstance() {
		return dataChangeNotifierManager;
	}

}
