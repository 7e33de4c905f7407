/*
 * Polls the main hub for batches of queued entries and processes each one, retrying according to
 * the error it gets back. Subclasses supply getData, processDataEmpty and processDataFromHub,
 * while this class owns the loop, the retries and the throttling. All instances share the static
 * threadLockingSemaphore: non-master threads wait on it at start and whenever no live queue is
 * reported. The master wakes them once the hub reports every queue used once, and sleeps between
 * polls that find no live queue. The loop ends on shutdown or after setStop(true).
 */
package com.garnelin.data.hub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.handler.json.GetDataJsonMainHubResponse;
import com.garnelin.data.hub.handler.json.QueuedDataJson;
import com.garnelin.data.hub.relay.ProcessDataErrorCode;
import com.garnelin.data.hub.relay.ProcessDataResult;
import com.garnelin.data.util.Configuration;
import com.garnelin.shutdown.ShutDownManager;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base class for threads that pull queued data from the main hub and process it.
 * 
 *
 */

public abstract class DataInjestBaseThread extends Thread {

	static Logger log = Logger.getLogger(DataInjestBaseThread.class);
	private boolean master;

	private Configuration configuration = Configuration.getInstance();
	/**
	 * Milliseconds the master sleeps between polls that find no live queue; the constructor
	 * replaces this default with the configured value.
	 */
	private long dataInjestMasterThreadSleepTime = 1000 ;
	
	public DataInjestBaseThread() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();	
		dataInjestMasterThreadSleepTime = configuration.getDataInjestMasterThreadSleepTime();		
	}

	/**
	 * Static, so one monitor is shared by every instance; wait and notifyAll on it need its lock
	 * held, which each call site here takes with a synchronized block.
	 */
	public static String threadLockingSemaphore = "SEMAPHORE";

	private boolean stop = false;

	Gson gson = null;

	@Override
	public void run() {
		
		ShutDownManager shutdownManager = ShutDownManager.getInstance();
		String mainDataHubService = configuration.getMainDataHubService();
		int entryCount = configuration.getNumEntriesToPullFromQueue();
			// The role is read when run begins, so setMaster has to be called before start; a
			// non-master blocks here until the master's notifyAll.
			if(!isMaster()) {
					synchronized (threadLockingSemaphore) {
						makeThreadWait();
				}
			} 

			while(!shutdownManager.isShutdownInProgress() && !stop) {
				GetDataJsonMainHubResponse dataFromHub = null;
				try {
					// A failed fetch is only logged and leaves dataFromHub null, so the else
					// branch below runs and the thread waits or sleeps as if no live queue were
					// present.
					dataFromHub = getData(mainDataHubService, entryCount);
				}catch(IOException e) {
					log.error(e.getMessage(),e);
				}catch(Exception e) {
					log.error(e.getMessage(),e);
				}

				try {
					// An empty list still falls through to the live-queue check, so
					// processDataEmpty runs first and the entry loop then has nothing to do.
					if(dataFromHub != null && dataFromHub.getDataList().isEmpty()) {
						processDataEmpty(dataFromHub);
					}
					if(dataFromHub != null && dataFromHub.isLiveQueusPresent()) {
						/*once all queues have been used, release all other threads waiting. */
						if(master && dataFromHub.isAllQueuesUsedOnce()) {
							synchronized (threadLockingSemaphore) {
								notifyAllWaitingThreads();
							}
						}	
						List<QueuedDataJson> dataList = dataFromHub.getDataList();
						for (QueuedDataJson dataJson : dataList) {		
							ProcessDataResult processDataResult = null;
							int retries = 0;
							// Network, hub-unavailable and throttle errors undo the increment and
							// retry without limit; other errors count, so after four general
							// errors in a row retries is 4 and the loop moves on to the next
							// entry. A successful result ends it at once.
							do {
								if(retries < 0) {
									retries = 0;
								}
								processDataResult = processDataFromHub(dataJson, dataFromHub);
								retries++;
								if(processDataResult.isError()) {
									ProcessDataErrorCode errorCode = processDataResult.getErrorCode();
									if(errorCode.equals(ProcessDataErrorCode.NETWORK_ERROR)) {
										log.error("Network error, retrying, message: "+processDataResult.getDescription());
										retries--;
										throttleFor(5000);
									}else if(errorCode.equals(ProcessDataErrorCode.HUB_UNAVAILABLE)) {
										retries--;

										log.error("Hub Unavailable, retrying");
										long throttleTime = processDataResult.getThrottleTime();
										// A hub-unavailable reply without a positive throttle
										// time, such as 0, waits 5000 ms instead.
										if (throttleTime <=0) {
											throttleTime = 5000;
										}
										throttleFor(throttleTime);
									}else if(errorCode.equals(ProcessDataErrorCode.GENERAL_ERROR) || errorCode.equals(ProcessDataErrorCode.DATA_ERROR)) {
										throttleFor(500);
									} else if(errorCode.equals(ProcessDataErrorCode.THROTTLE_REQUEST)){
										throttleFor(processDataResult.getThrottleTime());
										log.info("Request from hub to throttle, reason:" +processDataResult.getDescription());
										retries--;
									}
								}	

							}while(retries <=3 && processDataResult.isError()== true);

						}
					}else {
						/*no live queue present on hub. Make thread wait if thread is not master */
						if(!master) {
							synchronized (threadLockingSemaphore) {
								log.debug("WorkForMasterThreads: Waiting as no live queues");
								makeThreadWait();

								/*as soon as thread wakes up, check if gracefully shut down*/
								if(stop) {
									break;
								}
							}
						}if(master){
							/*no live queue. make master thread sleep for sometime before next poll*/
							makeThreadSleep();
							if(stop) {
								break;
							}
						}
					}
				}catch(Exception e) {
					// Any exception here, including an interrupted master sleep, is printed and
					// the loop polls again.
					e.printStackTrace();
				}
			}
		}


	public abstract void processDataEmpty(
			GetDataJsonMainHubResponse dataFromHub);

	/**
	 * An interrupt is printed and swallowed, so the caller simply continues sooner than asked.
	 */
	private void throttleFor(long milliseconds) {
		try {
			Thread.sleep(milliseconds);		
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param dataJson -> Json data which has to be parsed and added to hub
	 * @param dataFromHub -> The list of json packets received from the hub, along with queue information
	 * 
	 */

	public abstract ProcessDataResult processDataFromHub(QueuedDataJson dataJson, GetDataJsonMainHubResponse dataFromHub);

	public void makeThreadSleep() throws InterruptedException {
		Thread.sleep(dataInjestMasterThreadSleepTime);
	}


	public void notifyAllWaitingThreads() {		
		threadLockingSemaphore.notifyAll();			
	}

	public void makeThreadWait() {
		try {
			threadLockingSemaphore.wait();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public abstract GetDataJsonMainHubResponse getData(String mainDataHubService, int entryCount) throws Exception;

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

}
