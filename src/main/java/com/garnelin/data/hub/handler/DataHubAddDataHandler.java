/*
 * Handles hub add-data requests: it parses the metaDataJson parameter, authenticates its token
 * with a cache keyed by token and collection, finds or creates the TapeState for the
 * organization's data collection, and writes the json payload to that tape's DiskTapeWriter. The
 * checks run in order: queue readiness, metadata size, metadata presence, auth token, then pause
 * state and payload size. Every path ends by writing an AddDataJsonHubResponse as JSON, whose
 * error codes and throttle times tell the sender to back off. Tape states are shared through
 * RoundRobinTapeStateHolder; creation runs under this handler's lock while the
 * initializingQueueState flag makes other requests wait. After a write, the tape's counters and
 * rate are updated and the tape is marked live unless a health check is running.
 */
package com.garnelin.data.hub.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.AuthCacheKey;
import com.garnelin.data.hub.AuthCacheValue;
import com.garnelin.data.hub.AuthenticateTokenCache;
import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.hub.relay.ProcessDataErrorCode;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserNodeAuthenticateTokenResponseJson;
import com.garnelin.perf.PerformanceMonitor;
import com.garnelin.tape.disk.DiskTapeWriter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DataHubAddDataHandler extends DataHubRequestHandler {
	public static final String SEARCH_INDEX_NAMESPACE = "SEARCH_INDEX_NAMESPACE";

	public static final String DATA_COLLECTION_ID = "dataCollectionId";

	public static final String ORGANIZATION_ID = "organizationId";

	static Logger log = Logger.getLogger(DataHubAddDataHandler.class);
	
	Gson gson = null;
	
	private static final long serialVersionUID = 1L;
	
	public static final String DATA_COLLECTION_NAME = "dataCollectionName";
	
	/**
	 * Shared instance returned by getInstance.
	 */
	private static DataHubRequestHandler handler = new DataHubAddDataHandler();
	
	/**
	 * Maps a token and collection name to the organization and its anonymous flag, so repeat
	 * requests skip the remote authentication call.
	 */
	private Cache authTokenCache = AuthenticateTokenCache.getInstance();
	
	/**
	 * True while a request is creating a tape state; requests that find an existing state sleep in
	 * one-second steps until it turns false.
	 */
	private boolean initializingQueueState = false;

    private DataHubQueueManager queueManager = DataHubQueueManager.getInstance();
    
    private RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();
    
    private Configuration configuration = Configuration.getInstance();
    
    /**
     * Both limits are read once from Configuration in the constructor and compared with character
     * lengths of the json and metaDataJson parameters.
     */
    long maxCharactersAddToDataHub;
    long maxMetaDataAddToDataHub;
	
    public DataHubAddDataHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson= builder.create();
		maxCharactersAddToDataHub = configuration.getMaxCharactersAddToDataHub();
		maxMetaDataAddToDataHub = configuration.getMaxMetaDataAddToDataHub();
	}

	public static DataHubRequestHandler getInstance() {
		return handler;
	}
	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action){
		try {
			PerformanceMonitor.startTime("DataHubAddDataHandler.handleRequest");
			String metaDataJson = req.getParameter("metaDataJson");
			String statusCheckStar = req.getParameter("statusCheck");
			boolean statusCheck = false;
			// Only the exact value "true" turns on a status check, which runs authentication and
			// the pause check and reports the collection state without writing any data.
			if (statusCheckStar != null && statusCheckStar.equals("true")) {
				statusCheck=true;
			}
			
			AddDataJsonHubResponse addDataJsonResponse = new AddDataJsonHubResponse();
	
			if (!queueManager.isQueueManagerReady()) {
				log.info("Queues not fully loaded");
				// A throttle time of 5000 tells the sender to retry later while the queues load.
				addErrorToResponse(addDataJsonResponse, "QueueInitializing, might take a few minutes.", ProcessDataErrorCode.HUB_UNAVAILABLE, 5000);
			} else if (metaDataJson != null && (metaDataJson.length() > maxMetaDataAddToDataHub)) {
				log.error("Meta data longer than allowed, max allowed is :" + maxMetaDataAddToDataHub + " current metadata length is: " + metaDataJson.length());
				addErrorToResponse(addDataJsonResponse,  "MetaDataSizeTooBig, max allowed is:"+ maxMetaDataAddToDataHub, ProcessDataErrorCode.METADATA_TOO_BIG, 0);
			} else if (metaDataJson == null) {
				// This error sets no error code or throttle time, unlike the two checks above.
				addDataJsonResponse.setError(true);
				addDataJsonResponse.setErrorMessage("Missing required parameter authJson.");
			} else {
				RequestMetaDataJson metaDataJsonRequest = gson.fromJson(metaDataJson, RequestMetaDataJson.class);
				DataHubUtil.addTrailToRequest(metaDataJsonRequest, "DATAHUB");
				if (metaDataJsonRequest.getAuthToken() != null) {
					CacheKey key = new AuthCacheKey(metaDataJsonRequest.getAuthToken(), metaDataJsonRequest.getDataCollectionName());
					AuthCacheValue authCacheValue = (AuthCacheValue)authTokenCache.get(key);
					// On a cache miss the token is checked remotely; only a successful result is
					// cached, so a failure is checked again on the next request.
					if (authCacheValue == null) {
						log.debug("Authenticating request " + metaDataJsonRequest.getDataCollectionName());
						UserNodeAuthenticateTokenResponseJson authenticateResponseJson = authenticate(metaDataJsonRequest);
						if (authenticateResponseJson != null && authenticateResponseJson.isAuthenticationSuccess()) {
							OrganizationJson orgJson = authenticateResponseJson.getOrganizationJson();
							authCacheValue = new AuthCacheValue(orgJson, orgJson.isAnonymous());
							authTokenCache.put(key, authCacheValue);
						} else {
							// If Auth fails, return error response
							handleAuthenticationFailure(metaDataJson,
									addDataJsonResponse,
									authenticateResponseJson);
						}
					}
					try {
						// Continues only when authentication succeeded, either from the cache or
						// from the call above.
						if (!addDataJsonResponse.isError() && authCacheValue != null) {
							OrganizationJson organizationJson = authCacheValue.getOrganizationJson();
							String dataCollectionName = metaDataJsonRequest.getDataCollectionName();
							if (dataCollectionName == null) {
								// A missing collection name falls back to "Default Data
								// Collection" before normalization, and the tape id is built from
								// the normalized name.
								dataCollectionName = "Default Data Collection";
							}
							String dataCollectionNameNormalized = DataHubUtil.getNormalizedDataCollectionName(dataCollectionName);
							String tapeId = DataHubQueueManager.getTapeId(organizationJson.getTapeMainDisk(), 
									dataCollectionNameNormalized, organizationJson.getId(), organizationJson.isAnonymous());
							TapeState tapeState = holder.getTapeState(tapeId);
							DiskTapeWriter tapeForDataCollection = null;
							if (tapeState==null) {
								initializingQueueState=true;
								try {
									// Checks the holder again under the lock so that two requests
									// for the same new tape do not both create it.
									synchronized (this) {
										tapeState = holder.getTapeState(tapeId);
										if (tapeState ==null) {
											log.info("Creating tapeState for " + tapeId);
											tapeState = holder.createTapeState(tapeId);
											tapeState.addMetaData(ORGANIZATION_ID, organizationJson.getId());
											// Receives the response so it can record errors there;
											// the isError check below then stops the write.
											DataHubUtil.getSearchIndexJsonAndInitializeQueStateCache(organizationJson,  
													tapeState, 
													dataCollectionName, 
													addDataJsonResponse);   
											holder.addTapeState(tapeState);
										}
									}
								} finally {
									initializingQueueState=false;
								}
							} else {
								/*
								 * Make sure this is not treated as null and then tape is not initialized
								 */
								while (initializingQueueState) {
									log.warn("WAITING while initializing QueueState");
									Thread.sleep(1000);
								}
								
							}
							if (!addDataJsonResponse.isError()) {
								if (!DataHubUtil.isDataCollectionPaused(tapeState)) {
									tapeForDataCollection = tapeState.getTapeWriter();
									// 1 = active
									addDataJsonResponse.setDataCollectionState(Constants.DATA_COLLECTION_CONTINUE);
									if (!statusCheck) {
										String json = req.getParameter("json");
										metaDataJsonRequest.getMetaDataMap().put(ORGANIZATION_ID, organizationJson.getId());
										QueuedData data = new QueuedData(metaDataJsonRequest, json);
										// When json is null nothing is written and no error is
										// set; an oversized payload is rejected in the branch
										// below.
										if ((json!= null) && (json.length() <= maxCharactersAddToDataHub)) {
											log.debug("Adding to Queue:" + tapeForDataCollection + " data:" + data);
											synchronized (tapeForDataCollection) {
												tapeForDataCollection.write(data);
											}
											tapeState.setNumAdditions(tapeState.getNumAdditions()+1);
											if (json != null)  {
												// Gzipped payloads are counted at an estimated uncompressed size
												if (metaDataJsonRequest.isGzipped()) {
													// For example a 1,000-character gzipped payload adds
													// 7,000 to dataBytesAdded.
													tapeState.setDataBytesAdded(tapeState.getDataBytesAdded() + json.length()*7);
												} else {
													tapeState.setDataBytesAdded(tapeState.getDataBytesAdded() + json.length());
												}
											}
											
											// Counts the entries the metadata reports, not the
											// number of characters received.
											tapeState.setTotalLogEntriesQueued(tapeState.getTotalLogEntriesQueued()+data.getMetaDataJson().getDataEntryCount());
											tapeState.getSensorQueueEntriesRate().measure(data.getMetaDataJson().getDataEntryCount());
											
											
											// While a health check is in progress the tape is not
											// marked live; otherwise the holder's shared non-live
											// count is reset to 0.
											if (!tapeState.getHealthCheckState().isHealthCheckInProgress()) {
												tapeState.setLive(true);
												RoundRobinTapeStateHolder.numNonLiveQueStatesCount=0;
												tapeState.setNoDataPresentInLiveQueueFlagSet(false);
											}
											// dataAdded is 1 for one written request, however many
											// entries it carries.
											addDataJsonResponse.setDataAdded(1);
										} else if ((json!= null) && (json.length() > maxCharactersAddToDataHub))  {
											log.error("Data longer than allowed, max allowed is :" + maxCharactersAddToDataHub + " current data length is: " + json.length());
											addErrorToResponse(addDataJsonResponse,  "DataSizeTooBig, max allowed is"+ maxCharactersAddToDataHub, ProcessDataErrorCode.DATA_TOO_BIG, 0);
										}
									}
								} else {
									// 2 = paused
									addDataJsonResponse.setDataCollectionState(Constants.DATA_COLLECTION_PAUSED);
									// A paused collection is not an error: the sender gets a 5000
									// ms throttle and dataAdded 0.
									addDataJsonResponse.setThrottleTime(5000);
									addDataJsonResponse.setDataAdded(0);
								}
							}
						}
					} catch(Exception e) {
						// Any exception while resolving the tape or writing to it becomes the
						// generic message "errorAddingToQueue".
						log.error(e.getMessage(),e);
						addDataJsonResponse.setError(true);
						addDataJsonResponse.setErrorMessage("errorAddingToQueue");
					}
				} else {
					addDataJsonResponse.setError(true);
					addDataJsonResponse.setErrorMessage("Auth Token can not be empty.");
				}
			}
			
			// Runs on every path, so error responses are serialized and written the same way as
			// successes.
			String jsonStr = gson.toJson(addDataJsonResponse);
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			}
		} finally {
			PerformanceMonitor.endTime("DataHubAddDataHandler.handleRequest");
		}
	}

	/**
	 * Sets the error flag, message, code and throttle time together, so the sender gets a code and
	 * a wait time with the message.
	 */
	private void addErrorToResponse(
			AddDataJsonHubResponse addDataJsonResponse, String message, ProcessDataErrorCode errorCode, long throttleTime) {
		addDataJsonResponse.setError(true);
		addDataJsonResponse.setErrorMessage(message);
		addDataJsonResponse.setErrorCode(errorCode);
		addDataJsonResponse.setThrottleTime(throttleTime);
	}

	/**
	 * Uses the authentication service's error text when a response came back, and
	 * "ErrorAuthenticatingToken" otherwise.
	 */
	public void handleAuthenticationFailure(String authJson,
			AddDataJsonHubResponse addDataJsonResponse,
			UserNodeAuthenticateTokenResponseJson authenticateResponseJson) {
		if (authenticateResponseJson != null) {  
			log.error("Authentication failed, error: " + authenticateResponseJson.getError());
			addDataJsonResponse.setErrorMessage(authenticateResponseJson.getError());
		} else {
			log.error("Authentication failed");
			addDataJsonResponse.setErrorMessage("ErrorAuthenticatingToken");
		}
		addDataJsonResponse.setError(true);
	}
	

	/**
	 * Returns null when the remote call throws; handleRequest then treats null as an
	 * authentication failure.
	 */
	public UserNodeAuthenticateTokenResponseJson authenticate(RequestMetaDataJson authJsonRequest) {
		UserNodeAuthenticateTokenResponseJson authenticateToken = null;
		try {
			authenticateToken = UserNodeServiceClient.authenticateToken(authJsonRequest.getAuthToken());
		} catch(Exception e) {
			log.error(e.getMessage(),e);
		}
		return authenticateToken;
	}

}
