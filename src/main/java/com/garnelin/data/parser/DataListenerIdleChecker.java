/*
 * Runs one daemon thread that polls each listener's buffer through ProcessedDataManager and hands
 * out the batches that are ready. startService stores the listener list and starts the thread, and
 * stopService clears the running flag and interrupts the thread. Both are synchronized, and
 * getInstance lazily creates the one shared instance.
 */
package com.garnelin.data.parser;

import com.garnelin.data.hub.datalistener.DataListener;
import com.garnelin.data.hub.datalistener.ProcessedDataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

// The buffers decide readiness: a batch is handed out once full or idle for the buffer's batchIdleTime.
public class DataListenerIdleChecker implements Runnable {

	static Logger log = Logger.getLogger(DataListenerIdleChecker.class);

	/**
	 * Milliseconds to wait before rechecking a listener whose last fetch came back empty, and how
	 * long the loop sleeps after a pass that sent nothing.
	 */
	private static final long CHECK_INTERVAL = 500;

	private static DataListenerIdleChecker instance;

	private ProcessedDataManager processedDataManager = ProcessedDataManager.getInstance();

	private List<DataListener> listeners = new ArrayList<DataListener>();

	/**
	 * Volatile, so the loop in run sees stopService clear it without taking a lock.
	 */
	private volatile boolean running;

	private Thread checkerThread;

	public static synchronized DataListenerIdleChecker getInstance() {
		if (instance == null) {
			instance = new DataListenerIdleChecker();
		}
		return instance;
	}

	public synchronized void startService(List<DataListener> listeners) {
		if (running) {
			log.warn("DataListenerIdleChecker already running.");
			return;
		}
		// Keeps the caller's list as is; the checker thread reads it on every pass.
		this.listeners = listeners;
		running = true;
		checkerThread = new Thread(this, "DataListenerIdleChecker");
		checkerThread.setDaemon(true);
		checkerThread.start();
		log.info("Started DataListenerIdleChecker for " + listeners.size() + " listeners.");
	}

	public synchronized void stopService() {
		log.info("Stopping DataListenerIdleChecker");
		running = false;
		if (checkerThread != null) {
			// Interrupting cuts the current sleep short, so the loop reads running as false
			// without waiting out the interval.
			checkerThread.interrupt();
			checkerThread = null;
		}
	}

	public List<DataListener> getListeners() {
		return listeners;
	}

	@Override
	public void run() {
		while (running) {
			boolean batchSent = false;
			for (DataListener listener : listeners) {
				String listenerName = listener.getListenerName();
				String dataCollectionName = listener.getDataCollectionName();
				long lastEmptyCheckTime = processedDataManager.getLastEmptyBatchFetchCheckTime(listenerName,
						dataCollectionName);
				// A time of -1 skips the listener for this pass.
				if (lastEmptyCheckTime == -1) {
					continue;
				}
				// 0: the last fetch took a batch, so more may be waiting; otherwise check again after the interval
				if (lastEmptyCheckTime == 0 || System.currentTimeMillis() - lastEmptyCheckTime >= CHECK_INTERVAL) {
					try {
						// Example: a last empty check at 1000 with the clock at 1400 gives 400 ms,
						// below 500, so the listener is skipped; at 1500 it is checked.
						int sent = processedDataManager.processBatchIfReady(listenerName, dataCollectionName,
								listener.getBatchSizeNumEntries(), listener.getBatchSizeChars());
						// Sending any batch skips the sleep below, so the next pass starts at once
						// while data keeps coming.
						if (sent > 0) {
							batchSent = true;
						}
					} catch (Exception e) {
						// Errors are logged per listener, so one failing listener does not stop
						// the others or end the thread.
						log.error(e.getMessage(), e);
					}
				}
			}
			if (!batchSent) {
				try {
					Thread.sleep(CHECK_INTERVAL);
				} catch (InterruptedException e) {
					log.debug("DataListenerIdleChecker interrupted");
				}
			}
		}
		log.info("DataListenerIdleChecker stopped.");
	}

}
