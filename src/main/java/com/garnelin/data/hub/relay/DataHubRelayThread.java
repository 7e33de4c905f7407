/*
 * Relays batches of queued entries from local tapes to the main data hub, sending one entry per
 * HTTP call, and records a remote queue state whenever the hub reports a pause, a throttle request
 * or an error. getData picks the batch. On a master it first offers, every second call, a due
 * state from the shared RemoteQueStateHolder; otherwise it reads from the next tape that has no
 * pending state. relayData then either probes a paused or failed batch with a status check or
 * sends the batch through relayDataToHub, which resumes after the entries already added. Every add
 * to or remove from the process-wide holder here is made inside a block synchronized on it.
 */
package com.garnelin.data.hub.relay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.DataHubRelayBaseThread;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.GetDataJsonRelayHubResponse;
import com.garnelin.data.hub.handler.json.QueuedDataJson;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;

public class DataHubRelayThread extends DataHubRelayBaseThread {
	static Logger log = Logger.getLogger(DataHubRelayThread.class);
	private String mainDataHubService;
	private Configuration configuration = Configuration.getInstance();
	private DataHubRelayGetDataHandler getDataHandler;
	private RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();
	Gson gson = null;
	/**
	 * Process-wide singleton shared with every relay thread; it holds the batches waiting for a
	 * retry or a throttle window to end.
	 */
	private RemoteQueStateHolder remoteQueStateHolder = RemoteQueStateHolder.getInstance();
	private CloseableHttpClient httpclient;
	
	/**
	 * Counts getData calls. It drives the every-second-call check of remote states and the
	 * sampling of log lines.
	 */
	long totalEntriesProcessed = 0;
	
	/**
	 * The given client is stored in the field that every hub send uses.
	 */
	public DataHubRelayThread(CloseableHttpClient httpclient) {
		this.mainDataHubService = configuration.getMainDataHubService();
		getDataHandler = (DataHubRelayGetDataHandler) DataHubRelayGetDataHandler.getInstance();
		this.httpclient = httpclient;
		
		GsonBuilder builder = new GsonBuilder(); 
		
		this.gson = builder.create();
		
		httpclient = HttpClients.createMinimal();
	}

	@Override
	public void relayData(DataFromQueContainer dataFromQue)  {
		RemoteQueState rqs = dataFromQue.getRemoteQueState();
		GetDataJsonRelayHubResponse dataFromHub = dataFromQue.getGetDataResponse();
		// A replayed paused or failed batch is not resent blindly: only its first entry's metadata
		// is sent as a status check. An empty batch does nothing.
		if ( (rqs != null) && (rqs.getType() == RemoteQueState.PAUSED_HUB || rqs.getType() == RemoteQueState.HUB_ERROR) ) {
			if (dataFromHub.getDataList().size() > 0) {
				QueuedDataJson dataJson = dataFromHub.getDataList().get(0);
				try {
					AddDataJsonHubResponse sendDataToHubResponse = doStatusCheck(dataJson);
					// 1: data collection is on again, 2: still paused
					if (sendDataToHubResponse.getDataCollectionState() == Constants.DATA_COLLECTION_CONTINUE) {
						// Sending resumes at dataAlreadyAdded, so entries the hub took before the
						// pause are not sent again.
						rqs.setPaused(false);
						relayDataToHub(dataFromQue, dataFromHub, rqs.getDataAlreadyAdded());
					} else if (sendDataToHubResponse.getDataCollectionState() == Constants.DATA_COLLECTION_PAUSED) {
						// Still paused: the throttle window restarts with the hub's time, so
						// getData skips this state until isThrottleOver.
						rqs.setThrottleRequestTime(System.currentTimeMillis());
						rqs.setThrottleTime(sendDataToHubResponse.getThrottleTime());
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					e.printStackTrace();
					// Blocks this thread for 5 seconds; the state stays in the holder unchanged
					// for a later attempt.
					throttleFor(5000);
				}
			}
		} else {
			// Logs the first 100 calls and then every 10000th, e.g. at a count of 20000 but not at
			// 20001.
			if (this.totalEntriesProcessed % 10000 == 0 || this.totalEntriesProcessed < 100) {
				log.info("Relaying data to hub " + this.mainDataHubService + " for tapeId:" + dataFromQue.getGetDataResponse().getQueueId() + " totalEntriesProcessed:" + totalEntriesProcessed);
			}
			relayDataToHub(dataFromQue, dataFromHub, 0);
		}
	}

	/**
	 * Sends an empty data string with the entry's metadata, plus a trailing true argument that
	 * only this call passes; relayData reads the dataCollectionState of the response.
	 */
	protected AddDataJsonHubResponse doStatusCheck(QueuedDataJson dataJson)
			throws Exception {
		if (dataJson != null && dataJson.getMetaDataJson() != null) {
			log.info("Doing status check for:" + dataJson.getMetaDataJson().getDataCollectionName());;
		}
		return DataHubClient.sendDataToHub("", mainDataHubService, httpclient, dataJson.getMetaDataJson(), configuration.isEncryptHubData(), configuration.isGzipHubData(), true);
	}

	/**
	 * Sends entries one by one, skipping the first dataStartNum. On an error that needs a retry it
	 * stores loopCount as the resume point and returns. Example: with 5 entries and dataStartNum
	 * 2, entries 0 and 1 are skipped; a network error on entry 3 stores a HUB_ERROR state with
	 * dataAlreadyAdded 3.
	 */
	protected void relayDataToHub(DataFromQueContainer dataFromQue,
			GetDataJsonRelayHubResponse dataFromHub, int dataStartNum) {
		int loopCount = 0;
		for (QueuedDataJson  dataJson : dataFromHub.getDataList()) {
			if (loopCount < dataStartNum){
				// While skipping, the replayed state is taken off the rotation. The check runs on
				// each skipped entry, and removing an absent element does nothing;
				// addErrorRemoteQueState adds the state back if a later entry fails.
				if (dataFromHub.getDataList().size() >= dataStartNum && dataFromQue.getRemoteQueState() != null){
					synchronized (remoteQueStateHolder) {
						remoteQueStateHolder.remove(dataFromQue.getRemoteQueState());
					}
				}
			} else {
				ProcessDataResult processDataResult = null;
				processDataResult = sendDataToHub(dataJson, dataFromQue);
				// A null result means the hub sent no response and is treated as a general error.
				if (processDataResult == null) {
					processDataResult = new ProcessDataResult();
					processDataResult.setError(true);
					processDataResult.setErrorCode(ProcessDataErrorCode.GENERAL_ERROR);
				}
				// Pause and progress bookkeeping runs before the error branches, so
				// dataAlreadyAdded counts this entry when the hub added it.
				handleRemoteQueStatesIfRequired(dataFromQue, processDataResult);
				if (processDataResult.isError()) {
					ProcessDataErrorCode errorCode = processDataResult.getErrorCode();
					long throttleTime;
					if (errorCode.equals(ProcessDataErrorCode.NETWORK_ERROR)) {
						log.error("Network error, retrying, message: " + processDataResult.getDescription());
						// Retry from this same entry after 5 seconds.
						addErrorRemoteQueState(loopCount, 5000L, dataFromQue);
						return;
					} else if (errorCode.equals(ProcessDataErrorCode.HUB_UNAVAILABLE)) {
						log.error("Hub Unavailable, retrying");
						throttleTime = processDataResult.getThrottleTime();
						addErrorRemoteQueState(loopCount, throttleTime, dataFromQue);
						return;
					} else if (errorCode.equals(ProcessDataErrorCode.GENERAL_ERROR) || errorCode.equals(ProcessDataErrorCode.DATA_ERROR)) {
						throttleTime = processDataResult.getThrottleTime();
						addErrorRemoteQueState(loopCount, throttleTime, dataFromQue);
						return;
					} else if (errorCode.equals(ProcessDataErrorCode.THROTTLE_REQUEST)) {
						addThrottleRemoteQueState(loopCount, processDataResult.getThrottleTime(), dataFromQue);
						log.info("Request from hub to throttle, reason:" + processDataResult.getDescription());
					} else if (errorCode.equals(ProcessDataErrorCode.METADATA_TOO_BIG)){
						log.error("Error from server:" + processDataResult.getErrorMessage());
					} else if (errorCode.equals(ProcessDataErrorCode.DATA_TOO_BIG)) {
						log.error("Error from server:" + processDataResult.getErrorMessage());
					} else {
						throttleTime = processDataResult.getThrottleTime();
						addErrorRemoteQueState(loopCount, throttleTime, dataFromQue);
						return;
					} 
				} else {
					// A successful send may still carry a throttle time. The new state counts this
					// entry as done (loopCount + 1).
					if (processDataResult.getThrottleTime() > 0) {
						addThrottleRemoteQueState(loopCount + 1, processDataResult.getThrottleTime(), dataFromQue);
					}
				}				
			}
			// Counts skipped and sent entries alike, so it is always the index of the next entry.
			loopCount++;
		}
	}
	
		
	/**
	 * Makes sure the batch has a state in the holder and arms its throttle window. A throttle time
	 * of zero or less becomes 5000 ms.
	 */
	private void addErrorRemoteQueState(int dataAlreadyAdded, long throttleTime,
			DataFromQueContainer dataFromQue) {
		if (throttleTime <= 0) {
			throttleTime = 5000L;
		}
		
		RemoteQueState remoteQueState = null;
		if (dataFromQue.getRemoteQueState() == null){
			remoteQueState = new RemoteQueState(this.configuration.getRemoteQueStateExpireTime(), RemoteQueState.HUB_ERROR);
	    	remoteQueState.setCreationTime(System.currentTimeMillis());
	    	remoteQueState.setGetDataResponse(dataFromQue.getGetDataResponse());
	    	synchronized (remoteQueStateHolder) {
				remoteQueStateHolder.addRemoteQueState(remoteQueState);
			}
		} else {
			// An existing state is reused with its type kept and is re-added only if it is
			// missing, so the list gets no duplicate.
			remoteQueState = dataFromQue.getRemoteQueState();
			synchronized (remoteQueStateHolder) {
				if (!remoteQueStateHolder.getRemoteQueStateList().contains(remoteQueState)) {
					remoteQueStateHolder.addRemoteQueState(remoteQueState);
				}
			}
		}
		remoteQueState.setThrottleRequestTime(System.currentTimeMillis());
		remoteQueState.setThrottleTime(throttleTime);
		// The resume point is the failed entry itself, so the retry sends it again.
		remoteQueState.setDataAlreadyAdded(dataAlreadyAdded);
	}
	
	private void addThrottleRemoteQueState(int dataAlreadyAdded, long throttleTime,
			DataFromQueContainer dataFromQue){
		
		// A new state is always added, with no duplicate check. While it is held,
		// getNextQueueState skips its tape, and getData drops it once its throttle is over.
		RemoteQueState remoteQueState = new RemoteQueState(this.configuration.getRemoteQueStateExpireTime(), RemoteQueState.THROTTLE_REQUEST);
		
		remoteQueState.setThrottleRequestTime(System.currentTimeMillis());
		remoteQueState.setThrottleTime(throttleTime);
		remoteQueState.setGetDataResponse(dataFromQue.getGetDataResponse());
		remoteQueState.setCreationTime(System.currentTimeMillis());
		remoteQueState.setDataAlreadyAdded(dataAlreadyAdded);
		synchronized (remoteQueStateHolder) {
			remoteQueStateHolder.addRemoteQueState(remoteQueState);
		}
	}

	/**
	 * sendDataToHub
	 * @param queuedDataJson
	 * @param dataFromQue
	 * @return the result of sending, or null if the hub gave no response
	 */
	public ProcessDataResult sendDataToHub(QueuedDataJson queuedDataJson, DataFromQueContainer dataFromQue){				
		// An IOException becomes NETWORK_ERROR and any other exception becomes GENERAL_ERROR. A
		// response has its error, code, message and throttle time copied over.
		String dataJsonStr = queuedDataJson.getDataJson();
		RequestMetaDataJson metaDataJson = queuedDataJson.getMetaDataJson();
		AddDataJsonHubResponse sendDataToHubResponse = null;
		try {
			sendDataToHubResponse = DataHubClient.sendDataToHub(dataJsonStr, mainDataHubService, httpclient, metaDataJson, configuration.isEncryptHubData(), configuration.isGzipHubData());
		} catch (IOException e1) {
			log.error(e1);
			ProcessDataResult result = new ProcessDataResult();
			result.setError(true);
			result.setErrorCode(ProcessDataErrorCode.NETWORK_ERROR);
			result.setDescription(e1.getMessage());
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			ProcessDataResult result = new ProcessDataResult();
			result.setError(true);
			result.setErrorCode(ProcessDataErrorCode.GENERAL_ERROR);
			result.setDescription(e.getMessage());
			return result;
		}
		if (sendDataToHubResponse != null) {
			ProcessDataResult result = new ProcessDataResult();
			result.setError(sendDataToHubResponse.isError());
			result.setErrorCode(sendDataToHubResponse.getErrorCode());
			result.setErrorMessage(sendDataToHubResponse.getErrorMessage());
			// The description repeats the hub's error message; the relay loop logs it for network
			// and throttle cases.
			result.setDescription(sendDataToHubResponse.getErrorMessage());
			result.setThrottleTime(sendDataToHubResponse.getThrottleTime());
			// A dataAdded value of 1 means the hub stored the entry.
			if (sendDataToHubResponse.getDataAdded() == 1) {
				result.setDataAdded(true);
			}
			// 2: data collection is paused
			if (sendDataToHubResponse.getDataCollectionState() == Constants.DATA_COLLECTION_PAUSED) {
				result.setPaused(true);
			}
			return result;
		} else {
			return null;
		}
	}
	
	/**
	 * An interrupt ends the sleep early and is only printed.
	 */
	private void throttleFor(long millis){
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a paused response, the batch gets a new PAUSED_HUB state when it has none of type paused
	 * or error; otherwise the existing state's window, try count and progress are updated. Without
	 * a pause, an existing paused or error state is advanced and is removed once every entry has
	 * been added. Example: a batch of 4 whose state has dataAlreadyAdded 3 gets its fourth entry
	 * added, so 4 >= 4 and the state is removed.
	 */
	private void handleRemoteQueStatesIfRequired(DataFromQueContainer dataFromQue,
			ProcessDataResult processDataResult) {

		RemoteQueState remoteQueState = dataFromQue.getRemoteQueState();
		if (processDataResult != null && processDataResult.isPaused()) {
			log.info(dataFromQue.getGetDataResponse().getQueueId() + " response says paused.");
			if (isAddNewRemoteQueState(remoteQueState)){
				remoteQueState = getRemoteQueState(processDataResult, dataFromQue, RemoteQueState.PAUSED_HUB);
				remoteQueState.setPaused(true);
				synchronized (remoteQueStateHolder) {
					if (processDataResult.isDataAdded()) {
						// A new state starts at 0, so this makes it 1 when the current entry was
						// taken.
						remoteQueState.setDataAlreadyAdded(remoteQueState.getDataAlreadyAdded() + 1);
					}
					remoteQueStateHolder.addRemoteQueState(remoteQueState);
					remoteQueState.setNumTriesToSend(1);
				}
			} else {
				remoteQueState.setThrottleRequestTime(System.currentTimeMillis());
				remoteQueState.setThrottleTime(processDataResult.getThrottleTime());
				remoteQueState.setNumTriesToSend(remoteQueState.getNumTriesToSend() + 1);
				if (processDataResult.isDataAdded()) {
					remoteQueState.setDataAlreadyAdded(remoteQueState.getDataAlreadyAdded() + 1);
				}
			}
			
		} else if (remoteQueState != null && (remoteQueState.getType() == RemoteQueState.PAUSED_HUB || remoteQueState.getType() == RemoteQueState.HUB_ERROR)) {
			remoteQueState.setThrottleRequestTime(System.currentTimeMillis());
			remoteQueState.setThrottleTime(processDataResult.getThrottleTime());
			remoteQueState.setNumTriesToSend(remoteQueState.getNumTriesToSend() + 1);
			synchronized (remoteQueStateHolder) {
				if (processDataResult.isDataAdded()) {
					remoteQueState.setDataAlreadyAdded(remoteQueState.getDataAlreadyAdded() + 1);
				}
				if (remoteQueState.getDataAlreadyAdded() >= dataFromQue.getGetDataResponse().getDataList().size()) {
					log.info("Detected that que is no longer paused, removing RemoteQueState from RemoteQueStateHolder.");
					remoteQueStateHolder.remove(remoteQueState);
				}
			}
		}
	}

	/**
	 * True also for a THROTTLE_REQUEST state, so a pause on such a batch creates a separate
	 * PAUSED_HUB state.
	 */
	private boolean isAddNewRemoteQueState(RemoteQueState remoteQueState) {
		if (remoteQueState == null) {
			return true;
		} else if (remoteQueState.getType() != RemoteQueState.PAUSED_HUB && remoteQueState.getType() != RemoteQueState.HUB_ERROR){
			return true;
		}
		return false;
	}
	
	@Override
	public DataFromQueContainer getData(String mainDataHubService, int entryCount) throws Exception{
		 DataFromQueContainer dfq = new DataFromQueContainer();
		 // With the % 2 test, at most every second call on a master replays a remote state; the
		 // other calls read fresh tapes.
		 totalEntriesProcessed++;
		 if ( isMaster() && totalEntriesProcessed % 2 == 0  && remoteQueStateHolder.getRemoteQueStateList().size() > 0) {
			 RemoteQueState nextRemoteQueState = remoteQueStateHolder.getNextRemoteQueState();
			 // A state that is still throttled or has expired is left in place, and this call
			 // reads a tape instead.
			 if (nextRemoteQueState != null && nextRemoteQueState.isThrottleOver() && !nextRemoteQueState.isExpired()) {
				 if (nextRemoteQueState.getType() == RemoteQueState.PAUSED_HUB) {
					 log.info("Found paused que");
					 dfq.setGetDataResponse(nextRemoteQueState.getGetDataResponse());
					 dfq.setRemoteQueState(nextRemoteQueState);
				 } else if (nextRemoteQueState.getType() == RemoteQueState.THROTTLE_REQUEST) {
					 synchronized (remoteQueStateHolder) {
						remoteQueStateHolder.remove(nextRemoteQueState);
					}
				 } else if (nextRemoteQueState.getType() == RemoteQueState.HUB_ERROR){
					 log.info("Found Que in error State.");
					 dfq.setGetDataResponse(nextRemoteQueState.getGetDataResponse());
					 dfq.setRemoteQueState(nextRemoteQueState);
				 }
			 }
		 }
		 if (dfq.getGetDataResponse() == null && dfq.getRemoteQueState() == null) {
			TapeState tapeState = null;
			GetDataJsonRelayHubResponse dataFromQueue = null;
			// A master asks for the next tape with false and passes true to the handler; a
			// non-master asks for live queues only and passes false.
			if (isMaster()) {
				tapeState = getNextQueueState(false);
				dataFromQueue = getDataHandler.getDataFromQueue(tapeState, true, entryCount);
			} else {
				tapeState = getNextQueueState(true);
				dataFromQueue = getDataHandler.getDataFromQueue(tapeState, false, entryCount);
			}
			dfq.setGetDataResponse(dataFromQueue);
		 }
		 return dfq;
	 }
	
	/**
	 * Walks the round-robin tape rotation, skipping tapes that have a pending remote state.
	 * Example: with 3 tapes all held, the check count reaches 4 > 3 and null is returned. Any
	 * exception is printed and also gives null.
	 */
	public TapeState getNextQueueState(boolean returnOnlyLiveQueues) {
		try { 
			if (remoteQueStateHolder.getRemoteQueStateList().size() == 0) {
				return DataHubUtil.getNextTapeState(returnOnlyLiveQueues, holder);
			} else {
				int numQueStates = holder.getTapeStateCount();
				int numQueStateChecks = 1;
				TapeState initialState = DataHubUtil.getNextTapeState(returnOnlyLiveQueues, holder);
				if (initialState != null && isQueInRemoteQueStateHolder(initialState.getTapeId())) {
					TapeState nextState = null;
					do {
						nextState = DataHubUtil.getNextTapeState(returnOnlyLiveQueues, holder);
						numQueStateChecks++;
						if (nextState != null && !isQueInRemoteQueStateHolder(nextState.getTapeId())){
							return nextState;
						}
						if (numQueStateChecks > numQueStates) {
							return null;
						}
					} while (nextState != null);
				}
				return initialState;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Matches by queue id. Any exception while scanning, such as a state without a response, is
	 * logged and counts as a match, so the tape is skipped.
	 */
	private boolean isQueInRemoteQueStateHolder(String queId){
		List<RemoteQueState> remoteQueStateList = remoteQueStateHolder.getRemoteQueStateList();
		try {
			for (RemoteQueState queState : remoteQueStateList) {
				if (queState.getGetDataResponse().getQueueId().equals(queId)) {
					return true;
				}
			}
		} catch (Exception e1) {
			log.error(e1.getMessage(), e1);
			e1.printStackTrace();
			return true;
		}
		return false;
	}
	
	/**
	 * Builds an unregistered state for the batch whose throttle window starts now; the caller adds
	 * it to the holder.
	 */
	private RemoteQueState getRemoteQueState(ProcessDataResult processDataResult,
			DataFromQueContainer dataFromQue, int type) {
		RemoteQueState remoteQueState;
		remoteQueState = new RemoteQueState(this.configuration.getRemoteQueStateExpireTime(), type);
		remoteQueState.setGetDataResponse(dataFromQue.getGetDataResponse());
		remoteQueState.setCreationTime(System.currentTimeMillis());
		remoteQueState.setThrottleRequestTime(System.currentTimeMillis());
		remoteQueState.setThrottleTime(processDataResult.getThrottleTime());
		return remoteQueState;
	}

	/**
	 * @param getDataHandler the getDataHandler to set
	 */
	public void setGetDataHandler(DataHubRelayGetDataHandler getDataHandler) {
		this.getDataHandler = getDataHandler;
	}
	
}
