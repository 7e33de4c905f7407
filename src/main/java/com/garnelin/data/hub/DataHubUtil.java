/*
 * Static helpers for the data hub. initializeTapeStatesFromDisk rebuilds the round-robin set of
 * tape states from disk. getSearchIndexJsonAndInitializeQueStateCache finds a tape state's search
 * index (data collection), creating the collection through the user node service when it is
 * missing, and caches it on the state. getNextTapeState picks the next live tape state in
 * rotation, and getTapeStateJson copies tape state counters to JSON. The trail helpers add this
 * node to a request's agent trail and refresh the send time of the newest entry.
 */
package com.garnelin.data.hub;

import com.garnelin.data.hub.handler.json.AgentInfoJson;
import com.garnelin.data.hub.handler.json.DataHubResponseJson;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.hub.handler.json.TapeStateJson;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataCollectionResponseJson;
import com.garnelin.tape.TapeData;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DataHubUtil {

	private static Configuration configuration = Configuration.getInstance();
	static Logger log = Logger.getLogger(DataHubUtil.class);
	/**
	 * Returns whether the data collection cached on the tape state is paused.
	 */
	public static boolean isDataCollectionPaused(TapeState queueState) {

		// A missing tape state counts as not paused, so callers need not check for null.
		if (queueState == null)
			return false;

		SearchIndexJson searchIndexJsonCached = queueState
				.getSearchIndexJsonCached();

		// state 2 marks a paused data collection
		if (searchIndexJsonCached != null
				&& searchIndexJsonCached.getState() == Constants.DATA_COLLECTION_PAUSED) {
			return true;
		}
		return false;
	}

	public static String getNormalizedDataCollectionName(
			String dataCollectionName) {

		// Truncates to 36 characters first, then replaces each non-word character (anything but
		// letters, digits and underscore), so 'web logs.v2' becomes 'web_logs_v2'. A null name
		// throws NullPointerException here.
		if (dataCollectionName.length() > 36) {
			dataCollectionName = dataCollectionName.substring(0, 36);
		}

		String normalizedName = dataCollectionName.replaceAll("\\W", "_");

		return normalizedName;
	}

	public static void initializeTapeStatesFromDisk() {
		log.info("Loading all tapes on disk");
		DataHubQueueManager queueManager = DataHubQueueManager.getInstance();

		RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder
				.getInstance();

		// Clearing first means no state from an earlier load survives into this one. The ready
		// flag stays false until every tape id found on disk has been examined.
		holder.clear();
		queueManager.setTapesLoaded(false);
		List<String> tapeIds = queueManager.getAllTapeIdsOnDisk();

		for (Iterator iterator = tapeIds.iterator(); iterator.hasNext();) {
			String tapeId = (String) iterator.next();

			TapeState tapeStateExisting = holder.getTapeState(tapeId);
			if (tapeStateExisting != null) {
				continue;
			}

			TapeState tapeState = null;
			// Relay nodes pass true to createTapeState; other nodes use the one-argument form.
			if (configuration.isDataHubRelayNode()) {
				tapeState = holder.createTapeState(tapeId, true);
			} else {
				tapeState = holder.createTapeState(tapeId);
			}

			// Only the newest record decides whether the tape is put into rotation.
			TapeData data = tapeState.getTapeReader().readLastData();

			if (data != null) {

				long timeInterval = data.getTimeInterval();

				// timeInterval is compared as epoch milliseconds. With a configured age of
				// 3,600,000 ms, a tape whose last record is 10 minutes old is added, and one 2
				// hours old is skipped.
				if (System.currentTimeMillis() - timeInterval < configuration
						.getDiskTapeStateInitializeDataAge()) {
					holder.addTapeState(tapeState);
					log.info("Initializing tape data for tapeId:" + tapeId);
				} else {
					log.info("Not initializing tape data for tapeId:" + tapeId
							+ " as it has no new data.");
				}
			} else {
				log.info("Not initializing tape data for tapeId:" + tapeId
						+ " as it is empty.");
			}
		}
		log.info(holder.getTapeStateCount() + " Tapes loaded.");
		queueManager.setTapesLoaded(true);

	}

	/**
	 * Receive and send times both start as now; updateAgentTrailTimeStamp can later move the send
	 * time of the last entry. The trail list must already exist.
	 */
	public static void addTrailToRequest(RequestMetaDataJson requestMetaData,
			String agentType) {

		AgentInfoJson json = new AgentInfoJson();

		json.setAgentName(configuration.getNodeName());
		json.setAgentType(agentType);
		json.setDataRecieveTime(System.currentTimeMillis());
		json.setDataSendTime(System.currentTimeMillis());
		requestMetaData.getAgentInfoTrail().add(json);

	}

	public static void updateAgentTrailTimeStamp(RequestMetaDataJson metaDataJson) {

		List<AgentInfoJson> agentInfos = metaDataJson.getAgentInfoTrail();

		// A null or empty trail is left as it is. Otherwise only the last entry's send time
		// changes.
		if (agentInfos == null || agentInfos.isEmpty()) {
			return;
		}
		AgentInfoJson agentInfoJson = agentInfos.get(agentInfos.size() - 1);

		agentInfoJson.setDataSendTime(System.currentTimeMillis());

	}

	public static SearchIndexJson getSeachIndexJson(
			OrganizationJson organizationJson, String dataCollectionName) {

		// Returns the first index whose name matches, ignoring case. Returns null for a null
		// organization or when nothing matches.
		if (organizationJson != null) {

			List<SearchIndexJson> searchIndexList = organizationJson
					.getSearchIndexList();

			for (Iterator iterator = searchIndexList.iterator(); iterator
					.hasNext();) {
				SearchIndexJson searchIndexJson = (SearchIndexJson) iterator
						.next();

				if (searchIndexJson.getName()
						.equalsIgnoreCase(dataCollectionName)) {

					return searchIndexJson;
				}
			}
		}

		return null;

	}

	/**
	 * Peak rates are rounded to two decimals and sent as strings. Current rates are passed on as
	 * the rate sensors return them.
	 */
	public static TapeStateJson getTapeStateJson(TapeState queState) {

		TapeStateJson qsj = new TapeStateJson();

		qsj.setLastNotEmptyRetrieval(queState.getLastNotEmptyRetrieval());
		qsj.setLive(queState.isLive());
		qsj.setNumAdditions(queState.getNumAdditions());
		qsj.setNumRetrievals(queState.getNumRetrievals());
		qsj.setPriority(queState.getPriority());
		qsj.setTotalLogEntriesRetrieved(queState.getTotalLogEntriesRetrieved());
		qsj.setQueueId(queState.getTapeId());
		qsj.setTotalLogEntriesQueued(queState.getTotalLogEntriesQueued());

		qsj.setCurrentRateLogEntriesQueuedPerSecond(queState
				.getSensorQueueEntriesRate().getDataRateInSeconds());
		qsj.setPeakRateLogEntriesQueuedPerSecond(IndexUtil.round(
				queState.getSensorQueueEntriesRate().getPeakDataRate(), 2)
				.toString());
		qsj.setCurrentRateLogEntriesRetrievedPerSeconds(queState
				.getSensorEntriesRetrievedRate().getDataRateInSeconds());

		qsj.setPeakRateLogEntriesRetrievedPerSecond(IndexUtil.round(
				queState.getSensorEntriesRetrievedRate().getPeakDataRate(), 2)
				.toString());

		return qsj;

	}

	public static SearchIndexJson getSearchIndexJsonAndInitializeQueStateCache(
			OrganizationJson orgJson, TapeState queueState,
			String dataCollectionName,
			DataHubResponseJson getDataJsonResponse) {

		// A null name falls back to the default collection name, which is then looked up or
		// created like any other.
		if (dataCollectionName == null) {
			dataCollectionName = "Default Data Collection";
		}

		SearchIndexJson searchIndexJsonCached = queueState
				.getSearchIndexJsonCached();
		// The cache is reused only on an exact, case-sensitive name match, whereas
		// getSeachIndexJson below matches ignoring case.
		if (searchIndexJsonCached != null
				&& searchIndexJsonCached.getName().equals(dataCollectionName)) {
			return searchIndexJsonCached;
		}

		SearchIndexJson searchIndexJson = null;

		searchIndexJson = DataHubUtil.getSeachIndexJson(orgJson,
				dataCollectionName);

		// A collection is created only when the organization is known and has no index of that
		// name. With a null organization, both cached values are set to null.
		if (searchIndexJson == null && orgJson != null) {
			// Create new SearchIndex
			log.info("Creating new dataCollection for:" + orgJson.getId());
			UserNodeCreateDataCollectionResponseJson createDataCollectionResponse = DataHubUtil
					.createDataCollection(dataCollectionName, orgJson.getId());

			// Failures are reported through the response object rather than thrown.
			// searchIndexJson stays null and is cached as null, so the next call looks it up and
			// tries again.
			if (createDataCollectionResponse == null) {
				getDataJsonResponse.setError(true);
				getDataJsonResponse
						.setErrorMessage("Unable to create data collection");
			} else if (createDataCollectionResponse.getError() != null) {
				getDataJsonResponse.setError(true);

				// The limit message reads the allowed maximum from the organization in the create
				// response.
				if (createDataCollectionResponse.getError().equals(
						"maxDataCollectionLimitReached")) {
					getDataJsonResponse
							.setErrorMessage("Maximum allowed data collections is "
									+ createDataCollectionResponse
											.getOrganizationJson()
											.getMaxSearchIndexesAllowed());
				} else {
					getDataJsonResponse.setErrorMessage(createDataCollectionResponse
							.getError());
				}

			} else {

				// The new index is found by the collection name the service returns. The service's
				// organization replaces the one passed in, so both cached values reflect the
				// creation.
				searchIndexJson = DataHubUtil.getSeachIndexJson(
						createDataCollectionResponse.getOrganizationJson(),
						createDataCollectionResponse.getDataCollectionName());

				orgJson = createDataCollectionResponse.getOrganizationJson();

			}
		}

		queueState.setOrganizationJsonCached(orgJson);
		queueState.setSearchIndexJsonCached(searchIndexJson);

		return searchIndexJson;

	}

	/**
	 * Any exception from the service client is logged and turned into null, which the caller above
	 * treats as a failed creation.
	 */
	public static UserNodeCreateDataCollectionResponseJson createDataCollection(
			String dataCollectionName, String organizationId) {
		try {
			return UserNodeServiceClient.createDataCollection(dataCollectionName,
					organizationId);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}

	}

	/**
	 * With returnOnlyLiveQueues false, the next state in rotation is returned as it is. Otherwise
	 * the method walks the rotation looking for a live state, trying no more states than the
	 * holder held at the start. It removes each non-live state whose last non-empty retrieval is
	 * more than 60 seconds old. A state that has never returned data (time 0) is kept.
	 */
	public static TapeState getNextTapeState(boolean returnOnlyLiveQueues,
			RoundRobinTapeStateHolder holder) {

		TapeState queState = holder.getNextTapeState();

		int numQueStates = holder.getTapeStateCount();

		int count = 0;
		try {

			if (!returnOnlyLiveQueues) {
				return queState;
			}

			// Remove any queues that have had no data for a minute
			while (queState != null && !queState.isLive()) {
				// Bounds the scan: with three states and none live, the first, second and third
				// are checked, and the third brings count to 3 and ends the loop. Each removal
				// also lowers the bound by one.
				if (++count >= numQueStates) {

					break;
				}

				long lastNotEmptyRetrievalTime = queState
						.getLastNotEmptyRetrieval();
				long inactiveTimeInMillis = 60000L;
				if (lastNotEmptyRetrievalTime > 0
						&& System.currentTimeMillis()
								- lastNotEmptyRetrievalTime > inactiveTimeInMillis) {

					log.info("Removing queueState inactive more than "
							+ inactiveTimeInMillis + " ms " + queState);

					holder.removeTapeState(queState);
					--numQueStates;

				}
				queState = holder.getNextTapeState();
			}

			// After the loop, the result is null for an empty holder, the live state that was
			// found, or null when the scan ended on a non-live state.
			if (queState == null) {
				return queState;
			}
			if (queState.isLive()) {
				return queState;
			}
			if (!queState.isLive()) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when an exception was caught above, and returns whichever state was current
		// at that point.
		return queState;
	}
}
