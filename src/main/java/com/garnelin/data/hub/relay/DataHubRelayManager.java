/*
 * Starts, only on nodes configured as data hub relay nodes, the configured number of
 * DataHubRelayThread instances sharing one HTTP client, and marks the first as master. Stopping
 * raises each thread's stop flag and then wakes waiting threads under
 * DataHubRelayBaseThread.threadLockingSemaphore.
 */
package com.garnelin.data.hub.relay;

import com.garnelin.data.hub.DataHubRelayBaseThread;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

/**
 * The DataHubRelayManager is responsible for starting and stopping the
 * data relay threads.
 *
 */
public class DataHubRelayManager {

	static Logger log = Logger.getLogger(DataHubRelayManager.class);

	private static DataHubRelayManager manager = null;
	private Configuration configuration =Configuration.getInstance();

	/**
	 * Kept so stopAllThreads can reach every started thread.
	 */
	private List<DataHubRelayThread> dataRelayThreads = new ArrayList<>();

	// Private constructor, instances are obtained through getInstance()
	private DataHubRelayManager() {
	}

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static DataHubRelayManager getInstance() {
		if (manager == null) {
			manager = new DataHubRelayManager();
		}
		return manager;
	}

	public void startDataRelayThreads() {

		int numDataRelayThreads = configuration.getNumDataRelayThreads();
		if (!configuration.isDataHubRelayNode()) {
			log.info("The node is not a dataHubRelayNode, not starting any Relay threads.");
			return;
		} else {
			log.info("The node is  a dataHubRelayNode, starting " + numDataRelayThreads + " Relay threads.");
		}

		// All relay threads share this one client.
		CloseableHttpClient httpClient = HttpClientConnectionManager.dataHubClient;
		for (int n = 0; n < numDataRelayThreads; n++) {

			DataHubRelayThread thread = new DataHubRelayThread(httpClient);
			// Only the thread at index 0 is the master; with a configured count of 0 no thread,
			// master included, is started.
			if (n == 0) {
				thread.setMaster(true);
				thread.setName("DataRelayThreadMaster-" +  n);
			} else {
				thread.setName("DataRelayThread-" +  n);
			}
			dataRelayThreads.add(thread);
			thread.start();
		}
	}

	public void stopAllThreads() {

		for (Iterator iterator = dataRelayThreads.iterator(); iterator.hasNext();) {
			DataHubRelayThread dataInjestThread = (DataHubRelayThread) iterator.next();
			dataInjestThread.setStop(true);
		}
		// The wake-up goes through the first thread while holding the shared semaphore, and is
		// skipped when no threads were ever started.
		if (!dataRelayThreads.isEmpty()) {
			synchronized (DataHubRelayBaseThread.threadLockingSemaphore) {
				dataRelayThreads.get(0).notifyAllWaitingThreads();
			}
		}
	}
}
