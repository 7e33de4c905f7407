/*
 * Handles relay add-data requests by checking the metaDataJson request parameter, resolving its
 * data collection and organization, finding or creating the disk tape for that pair through
 * RoundRobinTapeStateHolder, then writing the json parameter to it and updating the tape's
 * counters. Every handled outcome, errors included, is returned as a serialized
 * AddDataJsonHubResponse. One static instance is handed out by getInstance, so its fields,
 * including the flag raised while a tape state is created, are shared by every request routed
 * through it. Size limits are read from Configuration once, when the instance is built.
 */
package com.garnelin.data.hub.relay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.handler.DataHubRequestHandler;
import com.garnelin.data.hub.handler.QueuedData;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.perf.PerformanceMonitor;
import com.garnelin.tape.disk.DiskTapeWriter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DataHubRelayAddDataHandler extends DataHubRequestHandler {
	
	static Logger log = Logger.getLogger(DataHubRelayAddDataHandler.class);
	Configuration configuration = Configuration.getInstance();
	
	Gson gson = null;
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both limits are compared with String.length(), so they count characters, not bytes.
	 */
	long maxCharactersAddToDataHub;
	long maxMetaDataAddToDataHub;
	
	/**
	 * Built eagerly when the class loads; getInstance always returns this same object.
	 */
	private static DataHubRequestHandler handler = new DataHubRelayAddDataHandler();
	/**
	 * Raised by a thread that found no tape state for its tape id, and read by threads that did
	 * find one, which poll until it drops.
	 */
	private boolean initializingQueueState = false;
	
	private DataHubQueueManager queueManager = DataHubQueueManager.getInstance();
	private RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();
		
	public DataHubRelayAddDataHandler() {
		super();


		final GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		
		maxCharactersAddToDataHub = configuration.getMaxCharactersAddToDataHub();
		maxMetaDataAddToDataHub = configuration.getMaxMetaDataAddToDataHub();
	}

	public static DataHubRequestHandler getInstance() {
		return handler;
	}
	/**
	 * Adds the posted data to the relay tape of its data collection and organization.
	 * metaDataJson String, request meta data including the auth token
	 * json String, the data to queue
	 */

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try {
			
			
			// Paired with endTime in the outer finally, so the timing closes even if the body
			// throws.
			PerformanceMonitor.startTime("DataHubRelayAddDataHandler.handleRequest");

			final String metaDataJson = req.getParameter("metaDataJson");

			AddDataJsonHubResponse addDataJsonResponse = new AddDataJsonHubResponse();
			
			// While the queue manager is not ready, no parameter is parsed and the reply carries
			// HUB_UNAVAILABLE with a throttle time of 5000.
			if (!queueManager.isQueueManagerReady()) {
				log.info("Queues not fully loaded");
				addErrorToResponse(addDataJsonResponse, "QueueInitializing, might take a few minutes.", ProcessDataErrorCode.HUB_UNAVAILABLE, 5000);
			} else {
				// The size check comes first but needs a non-null value; a null metaDataJson falls
				// through to the next branch.
				if (metaDataJson != null && metaDataJson.length() > maxMetaDataAddToDataHub) {
					log.error("Meta data longer than allowed, max allowed is :" + maxMetaDataAddToDataHub + " current metadata length is: " + metaDataJson.length());
					String errMessage = "MetaDataSizeTooBig, max allowed is:" + maxMetaDataAddToDataHub;
					addErrorToResponse(addDataJsonResponse, errMessage, ProcessDataErrorCode.METADATA_TOO_BIG, 0);
				} else if (metaDataJson == null) {
					// This error sets only the flag and message, with no error code or throttle
					// time.
					addDataJsonResponse.setError(true);
					addDataJsonResponse.setErrorMessage("Missing required parameter authJson." );
				} else {
					
					
					// Exceptions thrown from here through the org id lookup are outside the inner
					// try, so they leave handleRequest before any response is written; only the
					// outer finally runs.
					RequestMetaDataJson metaDataJsonRequest = gson.fromJson(metaDataJson, RequestMetaDataJson.class);
					
					if (metaDataJsonRequest.getDataCollectionName() == null) 
						metaDataJsonRequest.setDataCollectionName("Default Data Collection");
					
					String dataCollectionName = DataHubUtil.getNormalizedDataCollectionName(metaDataJsonRequest.getDataCollectionName());
					
					// An empty or null token is replaced with the configured default before the
					// organization id is taken from it.
					if (StringUtils.isEmpty(metaDataJsonRequest.getAuthToken())) {
                         metaDataJsonRequest.setAuthToken(configuration.getDefaultAuthToken());
                    }
					String orgId = EncryptUtil.getOrgIdFromToken(metaDataJsonRequest.getAuthToken());

					// With no organization id nothing is written to any tape.
					if (StringUtils.isEmpty(orgId)) {
						addDataJsonResponse.setError(true);

						addDataJsonResponse.setErrorMessage("organizationIdCouldNotBeIdentified" );
						log.error("OrganizationId could not be identified");
					} else {


						// The trail marker is added before queuing, so the stored entry carries
						// it.
						DataHubUtil.addTrailToRequest(metaDataJsonRequest, "DATAHUBRELAY");
					   try {
							// The tape is keyed by the normalized collection name and organization
							// id, so each pair gets its own relay tape.
							String tapeIdId =  DataHubQueueManager.getTapeId("tapeRelayMainDisk",dataCollectionName, orgId, false);
							TapeState tapeState = holder.getTapeState(tapeIdId);
							DiskTapeWriter diskTapeWriter = null;
							// Double-checked creation: the state is looked up again inside the
							// lock, so two threads missing at once create and register it only
							// once.
							if (tapeState == null) {
								initializingQueueState = true;
								try {
									synchronized(this) {
										tapeState = holder.getTapeState(tapeIdId);
										if (tapeState == null) {
											log.info("Creating tapeState for " + tapeIdId);
											tapeState = holder.createTapeState(tapeIdId, true);
											diskTapeWriter = tapeState.getTapeWriter();
											holder.addTapeState(tapeState);
										}
									}
								} finally {
									initializingQueueState = false;
								}
							} else {
								// A thread that found an existing state still waits, polling every
								// 1000 ms, while any creation is in progress.
								while (initializingQueueState) {
									log.warn("WAITING while initializing QueueState");
									Thread.sleep(1000l);
								}
							}
							diskTapeWriter = tapeState.getTapeWriter();

							 
							// The json parameter is read only after the tape is resolved, so a
							// tape state can be created even when the data is then missing or
							// rejected.
							final String json = req.getParameter("json");
							QueuedData data = new QueuedData(metaDataJsonRequest, json);
							// With a limit of 1000, a 1000-character json is written and a
							// 1001-character one is rejected with DATA_TOO_BIG; a null json writes
							// nothing and sets no error.
							if (json != null && json.length() <= maxCharactersAddToDataHub) {
								log.debug("Adding to Queue:" + diskTapeWriter + " data:" + data);
								// Writes to one writer are serialized across request threads; the
								// counter updates below run outside this lock.
								synchronized (diskTapeWriter) {
									diskTapeWriter.write(data);
								}
								// Additions go up by one per request, while the queued-entry total
								// and rate go up by the metadata's data entry count.
								tapeState.setNumAdditions(tapeState.getNumAdditions() + 1);
								tapeState.setTotalLogEntriesQueued(tapeState.getTotalLogEntriesQueued() + data.getMetaDataJson().getDataEntryCount());
								tapeState.getSensorQueueEntriesRate().measure(data.getMetaDataJson().getDataEntryCount());
								tapeState.setLive(true);
								addDataJsonResponse.setDataAdded(1);
							} else if (json != null && json.length() > maxCharactersAddToDataHub) {
								log.error("Data longer than allowed, max allowed is :" + maxCharactersAddToDataHub + " current data length is: " + json.length());
								String errMessage = "DataSizeTooBig, max allowed is" + maxCharactersAddToDataHub;
								addErrorToResponse(addDataJsonResponse, errMessage, ProcessDataErrorCode.DATA_TOO_BIG, 0);
							}

						} catch (Exception e) {
							log.error(e.getMessage(), e);
							addDataJsonResponse.setError(true);
							addDataJsonResponse.setErrorMessage("errorAddingToQueue");
						}
					}
				}
			}
			// Reached on every handled path, so validation errors are returned in the same JSON
			// shape as a success.
			final String jsonStr = gson.toJson(addDataJsonResponse);
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			PerformanceMonitor.endTime("DataHubRelayAddDataHandler.handleRequest");
		}
	}
	


	/**
	 * Sets all four error fields at once; a throttle time of 0 is passed for size errors.
	 */
	private void addErrorToResponse(AddDataJsonHubResponse addDataJsonResponse, String message, ProcessDataErrorCode errorCode, long throttleTime) {
		addDataJsonResponse.setError(true);
		addDataJsonResponse.setErrorMessage(message);
		addDataJsonResponse.setErrorCode(errorCode);
		addDataJsonResponse.setThrottleTime(throttleTime);
	}
	

		

	

}
