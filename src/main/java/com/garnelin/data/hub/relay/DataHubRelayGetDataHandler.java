/*
 * Serves relay reads: getDataFromQueue reads up to a requested number of entries from one tape
 * state, converts them into QueuedDataJson items of a GetDataJsonRelayHubResponse, and updates the
 * tape's retrieval counters. It also keeps cross-call state on the single static instance: a count
 * of consecutive empty reads seen by the master, used to report that no live queues remain, and a
 * sticky flag telling callers whether more requests have been served than there are tape states.
 * When configured, entries are deleted from the tape one read behind, as the next entry is read.
 */
package com.garnelin.data.hub.relay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.handler.DataHubRequestHandler;
import com.garnelin.data.hub.handler.QueuedData;
import com.garnelin.data.hub.handler.json.GetDataJsonRelayHubResponse;
import com.garnelin.data.hub.handler.json.QueuedDataJson;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.util.Configuration;
import com.garnelin.tape.TapeData;
import com.garnelin.tape.disk.DiskTapeReader;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DataHubRelayGetDataHandler extends DataHubRequestHandler {

	static Logger log = Logger.getLogger(DataHubRelayGetDataHandler.class);

	Gson gson = null;
	private static final long serialVersionUID = 1L;

	/**
	 * Created when the class loads and returned by getInstance, so every caller shares the
	 * counters below.
	 */
	private static DataHubRequestHandler handler = new DataHubRelayGetDataHandler();

	private DataHubQueueManager queueManager = DataHubQueueManager.getInstance();
	private RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();

	/**
	 * Consecutive empty reads by master callers; any non-empty read resets it to 0.
	 */
	int numNonLiveQueStatesCount = 0;

	/**
	 * Counts calls only until allQueuesUsedOnce turns true, then stops growing.
	 */
	private long numRequestsProcessed = 0;

	private boolean allQueuesUsedOnce = false;

	/**
	 * Read once from Configuration in the constructor.
	 */
	private boolean deleteDataAfterReadOnRelay = false;


	public DataHubRelayGetDataHandler() {
		super();

		final GsonBuilder builder = new GsonBuilder();
		gson = builder.create();

		deleteDataAfterReadOnRelay = Configuration.getInstance().isDeleteDataAfterReadFromTape();
	}

	public synchronized static DataHubRequestHandler getInstance() {
		return handler;
	}

	public GetDataJsonRelayHubResponse getDataFromQueue(TapeState tapeState, boolean isMaster, int numEntries) {

		GetDataJsonRelayHubResponse getDataJsonResponse = new GetDataJsonRelayHubResponse();

		if (!queueManager.isQueueManagerReady()) {
			log.info("Queues not fully loaded");
			getDataJsonResponse.setError(true);
			getDataJsonResponse.setErrorMessage("QueueInitializing, might take a few minutes.");
			getDataJsonResponse.setErrorCode(ProcessDataErrorCode.HUB_UNAVAILABLE);
			getDataJsonResponse.setThrottleTime(5000);
		} else {

			setAllQueueusUsedOnceState(getDataJsonResponse);

			if (tapeState != null) {
				getDataJsonResponse.setQueueId(tapeState.getTapeId());
				final List<TapeData> queuedEntrys = new ArrayList<>();
				// The tape state's monitor guards the reader, the head position and
				// previousDataRead, so concurrent reads of one tape cannot hand out the same
				// entry.
				synchronized (tapeState) {
					DiskTapeReader reader = tapeState.getTapeReader();
					try {

						// The loop always runs numEntries times; a null read neither advances the
						// head nor ends the loop early.
						for (int n = 0; n < numEntries; n++) {
							TapeData data = reader.read();
							if ((data) != null) {
								reader.moveHeadToNextPosition();
								// Deletion lags one entry: reading A then B deletes A when B is
								// read, and the last entry read stays on the tape until the next
								// successful read.
								if (deleteDataAfterReadOnRelay && tapeState.previousDataRead != null) {
									tapeState.getTapeWriter().delete(tapeState.previousDataRead);
								}
								tapeState.previousDataRead = data;

								queuedEntrys.add(data);

							}
						}
						if (queuedEntrys == null || queuedEntrys.isEmpty()) {
							getDataJsonResponse.setNoDataPresentInLiveQueue(true);
							tapeState.setLive(false);
							// With three tape states, a master getting three empty reads in a row
							// sets liveQueusPresent to false; a non-master empty read leaves the
							// count unchanged.
							if (isMaster) {
								this.numNonLiveQueStatesCount++;
								final int queStateCount = holder.getTapeStateCount();
								if (numNonLiveQueStatesCount >= queStateCount) {
									// The master found as many empty queues in a row as there are queues,
									// so signal the caller that no live queues are present.
									getDataJsonResponse.setLiveQueusPresent(false);
								}
							}
						} else {
							numNonLiveQueStatesCount = 0;
							tapeState.setLastNotEmptyRetrieval(System.currentTimeMillis());
							tapeState.setLive(true);
						}
					}
					catch (Exception e) {
						log.error(e.getMessage(), e);
						e.printStackTrace();
					}
					if (queuedEntrys != null && !queuedEntrys.isEmpty()) {
						for (TapeData tapeData : queuedEntrys) {
							// Retrievals go up by one per entry, while the retrieved total and
							// rate go up by each entry's data entry count.
							tapeState.setNumRetrievals(tapeState.getNumRetrievals() + 1);
							QueuedData data = (QueuedData) tapeData.getData();
							QueuedDataJson queuedDataJson = new QueuedDataJson(data.getMetaDataJson(), data.getDataJson());
							tapeState.setTotalLogEntriesRetrieved(tapeState.getTotalLogEntriesRetrieved() + data.getMetaDataJson().getDataEntryCount());
							tapeState.getSensorEntriesRetrievedRate().measure(data.getMetaDataJson().getDataEntryCount());
							// Applied to the metadata object held by the outgoing item, just
							// before it is added to the response.
							DataHubUtil.updateAgentTrailTimeStamp(queuedDataJson.getMetaDataJson());

							getDataJsonResponse.getDataList().add(queuedDataJson);
						}
					}
				}
			} else {
				// A missing tape state reports no live queues without touching the empty-read
				// count.
				log.debug("QueState is null, no active queue to get data from. ");
				getDataJsonResponse.setLiveQueusPresent(false);
			}
		}
		return getDataJsonResponse;
	}

	private void setAllQueueusUsedOnceState(GetDataJsonRelayHubResponse getDataJsonResponse) {

		// The tape state count is read on every call; with 4 tape states, the fifth call sets the
		// flag, which then stays true.
		if (!allQueuesUsedOnce) {
			numRequestsProcessed++;
			int numQueues = holder.getTapeStateCount();
			if (numRequestsProcessed > numQueues) {
				allQueuesUsedOnce = true;
			}
		}

		getDataJsonResponse.setAllQueuesUsedOnce(allQueuesUsedOnce);
	}


	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
	}
}
