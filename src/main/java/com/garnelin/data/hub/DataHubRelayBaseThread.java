/*
 * Base for relay worker threads that keep pulling data from the main hub service through the
 * subclass's getData and pass it to the subclass's relayData until shutdown or stop. The threads
 * coordinate through one shared string used as a monitor. Non-master threads wait on it before the
 * loop and whenever no live queues come back. The master wakes them all once a response says every
 * queue has been used once. The master never waits; when idle, it sleeps two seconds between
 * polls.
 */
package com.garnelin.data.hub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.handler.json.GetDataJsonRelayHubResponse;
import com.garnelin.data.hub.relay.DataFromQueContainer;
import com.garnelin.data.util.Configuration;
import com.garnelin.shutdown.ShutDownManager;

import java.io.IOException;

import org.apache.log4j.Logger;

public abstract class DataHubRelayBaseThread extends Thread {
	static Logger log = Logger.getLogger(DataHubRelayBaseThread.class);

	private boolean master;
	private Configuration configuration;
	/**
	 * Static, so every relay thread in the JVM waits on and is notified through this one monitor.
	 */
	public static String threadLockingSemaphore = "SEMAPHORE";

	/**
	 * Set through setStop, and checked at the top of each loop and after each wait or sleep.
	 */
	private boolean stop;
	Gson gson = null;

	public DataHubRelayBaseThread() {
		this.configuration = Configuration.getInstance();
		this.stop = false;
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void run() {

		ShutDownManager shutdownManager = ShutDownManager.getInstance();

		String mainDataHubService = configuration.getMainDataHubService();
		int entryCount = configuration.getNumEntriesToPullFromQueue();

		// A non-master blocks here until a master notifies the monitor, and only then starts
		// polling.
		if (!isMaster()) {
			synchronized (threadLockingSemaphore) {
				makeThreadWait();
			}

		}

		while (!shutdownManager.isShutdownInProgress() && !this.stop) {
			GetDataJsonRelayHubResponse dataFromHub = null;
			DataFromQueContainer dataFromQue = null;
			// Any exception from getData is logged and leaves dataFromHub null, so the iteration
			// falls to the idle path instead of ending the thread.
			try {
				dataFromQue = getData(mainDataHubService, entryCount);
				if (dataFromQue != null) {
					dataFromHub = dataFromQue.getGetDataResponse();
				}
			} catch (IOException e) {

				log.error(e.getMessage(), e);
			} catch (Exception e) {

				log.error(e.getMessage(), e);
			}
			try {

				// Data is relayed only when the response reports live queues. The continue skips
				// the idle wait or sleep, so busy threads poll again at once.
				if (dataFromHub != null && dataFromHub.isLiveQueusPresent()) {
					// make all threads wait/sleep, notify ALL!!
					// master causes all other threads to wait and sleep
					// the master thread gets out once he has used all lists
					// once

					if (this.master && dataFromHub.isAllQueuesUsedOnce()) {
						synchronized (threadLockingSemaphore) {
							notifyAllWaitingThreads();
						}
					}
					relayData(dataFromQue);
					continue;
				}
				// If we have no data, go for sleep

				if (!this.master) {
					// Non-master threads park on the monitor until the master next wakes them. The
					// stop flag is checked again after waking, so setStop followed by a notify
					// ends the thread.
					synchronized (threadLockingSemaphore) {

						log.debug("WorkForMasterThreads: Waiting as no live queues");
						makeThreadWait();
						if (this.stop) {
							break;
						}
					}
				}
				if (this.master) {
					// An InterruptedException from the sleep is caught by the outer handler, so
					// the loop carries on instead of exiting.
					makeThreadSleep();
					if (this.stop) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public abstract void relayData(DataFromQueContainer dataFromQue);


	public void makeThreadSleep() throws InterruptedException {
		Thread.sleep(2000);

	}

	/**
	 * Callers must hold the monitor on threadLockingSemaphore, as run does, or Object.notifyAll
	 * throws IllegalMonitorStateException.
	 */
	public void notifyAllWaitingThreads() {


		threadLockingSemaphore.notifyAll();

	}

	/**
	 * Must be called while holding the monitor on threadLockingSemaphore, as both call sites in
	 * run do. wait releases the monitor until the thread is notified.
	 */
	public void makeThreadWait() {
		try {
			threadLockingSemaphore.wait();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * May return null, or a container whose response is null; run treats both as no data.
	 */
	public abstract DataFromQueContainer getData(String mainDataHubService,
			int entryCount) throws Exception;

	public boolean isMaster() {
		return this.master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	/**
	 * @return the stop
	 */
	public boolean isStop() {
		return stop;
	}

	/**
	 * @param stop
	 *            the stop to set
	 */
	public void setStop(boolean stop) {
		this.stop = stop;
	}

}
