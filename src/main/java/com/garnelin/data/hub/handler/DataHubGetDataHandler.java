/*
 * Serves pull requests for queued data from disk tapes and returns each batch as JSON.
 * handleRequest parses the request parameters, and getDataFromQueue picks a tape, either
 * round-robin through the shared RoundRobinTapeStateHolder or by the given queue id. It reads
 * entries under a lock on that tape's state and enriches each one with organization, search index
 * and data source details looked up through the user node service and caches. It also updates
 * per-tape counters, liveness flags and a static non-live counter, which later requests depend on.
 */
package com.garnelin.data.hub.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.DataSourceInfoCache;
import com.garnelin.data.hub.DataSourceInfoCacheKey;
import com.garnelin.data.hub.handler.json.GetDataJsonMainHubResponse;
import com.garnelin.data.hub.handler.json.QueuedDataJson;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.hub.que.HealthState;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.hub.relay.ProcessDataErrorCode;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.DataSourceInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchEngineInfoJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataSourceInfoResponseJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;
import com.garnelin.perf.PerformanceMonitor;
import com.garnelin.tape.TapeData;
import com.garnelin.tape.disk.DiskTapeReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DataHubGetDataHandler extends DataHubRequestHandler {

	/**
	 * Shared singleton instance used by every request thread, so all mutable fields below are
	 * shared across concurrent calls.
	 */
	static Logger log = Logger.getLogger(DataHubGetDataHandler.class);

	public static final String ISANONYMOUS = "ISANONYMOUS";
	
	private Configuration configuration = Configuration.getInstance();

	private Cache dataSourceInfoCache = DataSourceInfoCache.getInstance();
	
	private long numRequestsProcessed = 0;
	
	/**
	 * Becomes true once more requests have been processed than there are tapes, and is never reset
	 * afterwards.
	 */
	private boolean allTapesUsedOnce = false;
	
	/**
	 * Read once from configuration in the constructor, so a configuration change has no effect on
	 * an instance that already exists.
	 */
	private boolean deleteDataAfterReadFromTape;

	Gson gson = null;

	private static final long serialVersionUID = 1L;

	public final static String DATA_SOURCE_ID = "dataSourceId";

	private static DataHubRequestHandler handler = new DataHubGetDataHandler();

	private DataHubQueueManager queueManager = DataHubQueueManager.getInstance();
	
	private RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();
	
	public DataHubGetDataHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		deleteDataAfterReadFromTape = configuration.isDeleteDataAfterReadFromTape();
		log.info("deleteDataAfterReadFromTape is " + deleteDataAfterReadFromTape);
	}
	
	/**
	 * Returns the instance built when the class loads; no new handler is ever created here.
	 */
	public static synchronized DataHubRequestHandler getInstance() {
		return handler;
	}

	@Override
	public void handleRequest(HttpServletRequest req,
			HttpServletResponse res, String action) {
		try {
			// All three parameters are optional; a missing one arrives as null.
			String isMasterStr = req.getParameter("isMaster");
			String numEntriesStr = req.getParameter("numEntries");
			String queueId = req.getParameter("queueId");
			
			PerformanceMonitor.startTime("DataHubGetDataHandler.handleRequest");

			boolean isMaster = false;
			// Only the exact lowercase string "true" selects master mode; "TRUE" or "1" leave it
			// false.
			if(isMasterStr != null && isMasterStr.equals("true")){
				isMaster = true;
			}

			// A missing numEntries leaves 0, so the read loop pulls nothing; an explicit "0" means
			// the configured default; non-numeric text throws NumberFormatException out of this
			// method, though the finally block still stops the timer.
			int numEntries = 0;
			if(numEntriesStr != null){
				numEntries = Integer.parseInt(numEntriesStr);
				if(numEntries == 0){
					numEntries = configuration.getNumEntriesToPullFromQueue();
				}
			}

			// The response is always written, including error, paused and empty cases, so the
			// caller can read throttle time and state flags.
			GetDataJsonMainHubResponse getDataJsonResponse = getDataFromQueue(isMaster, queueId,  numEntries);

			String jsonStr = gson.toJson(getDataJsonResponse);
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
		finally{
			PerformanceMonitor.endTime("DataHubGetDataHandler.handleRequest");
		}
	}

	

	/**
	 * Fills one response object step by step: the readiness gate, queue selection, the locked read
	 * and health-check phase, then the enrichment of each entry read. An early return leaves the
	 * response with only the fields set so far.
	 */
	public GetDataJsonMainHubResponse getDataFromQueue(boolean isMaster, String queueId, int numEntries) {
		GetDataJsonMainHubResponse getDataJsonResponse = new GetDataJsonMainHubResponse();
		
		//throttle requests if source indexes not fully loaded
		//do not accept any data
		if(!queueManager.isQueueManagerReady()){
			log.info("Queues not fully loaded");
			getDataJsonResponse.setError(true);
			getDataJsonResponse.setErrorMessage("QueueInitializing");
			getDataJsonResponse.setErrorCode(ProcessDataErrorCode.HUB_UNAVAILABLE);
			// Asks the caller to wait 5000 ms before retrying while queues are still loading.
			getDataJsonResponse.setThrottleTime(5000);
			return getDataJsonResponse;
		}

		// Runs before queue selection, so requests that later find no tape or a paused tape still
		// count toward allQueuesUsedOnce.
		setAllQueueusUsedOnceState(getDataJsonResponse);
		
		TapeState tapeState  = null;
		// Without a queue id the holder supplies the next tape, with the flag passed as the
		// inverse of isMaster; with an id, only that tape is used and it may be null if unknown.
		if(queueId == null) {
			if(isMaster) {
				tapeState = DataHubUtil.getNextTapeState(false, holder);
			} else {
				tapeState = DataHubUtil.getNextTapeState(true, holder);
			}
		} else {
			tapeState = holder.getTapeState(queueId);
		}
		
		boolean isDataCollectionPaused = DataHubUtil.isDataCollectionPaused(tapeState);
		
		if(tapeState == null ||  isDataCollectionPaused) {
			if(isDataCollectionPaused) {
				getDataJsonResponse.setDataCollectionState(Constants.DATA_COLLECTION_PAUSED);
			}
			if (tapeState == null) {
				log.debug("QueState is null, no active queue to get data from.");
				getDataJsonResponse.setLiveQueusPresent(false);
			}
			return getDataJsonResponse;
		}
		
		getDataJsonResponse.setTapeId(tapeState.getTapeId());
		List<TapeData> tapeEntrys = new ArrayList<TapeData>();
		// Locks the tape state so that concurrent requests for the same tape do not interleave
		// reads, head moves, deletes or counter updates.
		synchronized(tapeState) {
			// Copies a snapshot of the tape's health-check state into the response so the caller
			// sees it as of this read.
			HealthState resHelState = getDataJsonResponse.getHealthCheckState();
			HealthState tapeHelState = tapeState.getHealthCheckState();
			resHelState.setHealthCheckCount(tapeHelState.getHealthCheckCount());
			resHelState.setHealthCheckInProgress(tapeHelState.isHealthCheckInProgress());
			resHelState.setInitialHealthCheckDone(tapeHelState.isInitialHealthCheckDone());


			DiskTapeReader reader = tapeState.getTapeReader();

			try {
				// By Java precedence this reads as (health check done AND not in error AND not
				// paused for delete) OR a queue id was given, so a request naming a queue reads
				// even from an unhealthy tape.
				if(tapeHelState.isInitialHealthCheckDone() && !tapeHelState.isDataCollectionInErrorState() && !tapeHelState.isPausedReadForDelete() 
						|| queueId != null) {
					for(int n = 0; n < numEntries; n++) {
						//get the next entry from the que
						TapeData data = reader.read();
						if(data!=null) {
							//reset count since we have read sucessfully
							tapeState.setNumConsecutiveEmptyRetrievals(0);

							// The head moves only after a non-null read, so an empty read leaves
							// the position unchanged for the next attempt.
							reader.moveHeadToNextPosition();

							if(deleteDataAfterReadFromTape) {
								//if the previous data read exists delete it 
								//because we have the new read position saved
								//so we can delete the previous read
								if(tapeState.previousDataRead != null) {
									// Deletes the entry read previously, not the current one; the
									// current entry stays on the tape until the next successful
									// read moves past it.
									tapeState.getTapeWriter().delete(tapeState.previousDataRead);
								}
								//reset previous data pointer to the current data pointer
								tapeState.previousDataRead = data;
							}

							tapeEntrys.add(data);
						} else {
							//increment consecutive empty retrieval count
							tapeState.setNumConsecutiveEmptyRetrievals(tapeState.getNumConsecutiveEmptyRetrievals() + 1);
						}
					}
				} else if(!tapeHelState.isInitialHealthCheckDone() && !tapeHelState.isHealthCheckInProgress() && (tapeState.getOrganizationJsonCached() == null) ) {
					//run health check 
					TapeData tapeData = reader.read();
					if(tapeData!=null) {
						QueuedData data = (QueuedData)tapeData.getData();
						String orgId = (String) data.getMetaDataJson().getMetaDataMap().get("organizationId");
						OrganizationJson orgJson =  getOrganizationJson(orgId, tapeState);
						
						SearchIndexJson searchIndexJson = DataHubUtil.getSearchIndexJsonAndInitializeQueStateCache(orgJson, tapeState, 
								data.getMetaDataJson().getDataCollectionName(), getDataJsonResponse);
						setResponseValuesForHealthCheck(getDataJsonResponse, orgJson, searchIndexJson);
						// Clearing both caches keeps getOrganizationJsonCached null, so this
						// branch can run again on a later call while the initial health check is
						// still not done and not in progress.
						tapeState.setOrganizationJsonCached(null);
						tapeState.setSearchIndexJsonCached(null);
					}
				}

				// Nothing was read, so the response describes the tape from whatever organization
				// and index data are still cached on it.
				if(tapeEntrys == null || tapeEntrys.isEmpty()) {
					OrganizationJson organizationJsonCached = tapeState.getOrganizationJsonCached();
					SearchIndexJson searchIndexJsonCached  = tapeState.getSearchIndexJsonCached();
					if(organizationJsonCached != null ) {
						getDataJsonResponse.setQueStateOrganizationId(organizationJsonCached.getId());
						getDataJsonResponse.getSearchEnginesForOrganization().addAll(organizationJsonCached.getSearchEnginesForOrganization());
						if(organizationJsonCached.isAnonymous()) {
							getDataJsonResponse.setAnonymous(Constants.USER_ANONYMOUS);
						} else {
							getDataJsonResponse.setAnonymous(Constants.USER_KNOWN);
						}
					}
					if( searchIndexJsonCached!= null) {
						getDataJsonResponse.setQueStateDataCollectionId(searchIndexJsonCached.getId());
						getDataJsonResponse.setQueStateDataCollectionName(searchIndexJsonCached.getName());
						getDataJsonResponse.setQueStateDataCollectionNamespace(searchIndexJsonCached.getIndexNameSpace());
						getDataJsonResponse.setQueStateDataCollectionMainDisk(searchIndexJsonCached.getIndexMainDisk());
					} 
					if(tapeState.getNumConsecutiveEmptyRetrievals() >= 0) {
						// Flags "no data" only when it is not already flagged, more than 30000 ms
						// have passed since the last flag time, and the tape has had at least one
						// retrieval; the flag stays set until a non-empty read clears it.
						if(!tapeState.isNoDataPresentInLiveQueueFlagSet() && ((System.currentTimeMillis() - tapeState.getNoDataPresentInLiveQueueFlagTime() > 30000L) && tapeState.getNumRetrievals() > 0)) {
							log.info("Flag tape state has setNoDataPresentInLiveQueue to true for :" + tapeState);
							getDataJsonResponse.setNoDataPresentInLiveQueue(true);
							tapeState.setNoDataPresentInLiveQueueFlagTime(System.currentTimeMillis());
							//after we set the flag we won't set it again
							//until data is retrieved from the queue
							tapeState.setNoDataPresentInLiveQueueFlagSet(true);
						}
						tapeState.setLive(false);
						if(isMaster) {
							// Counts consecutive empty master pulls across all tapes; for example,
							// with 3 tapes the third empty pull in a row reports no live queues
							// and resets the count to 0.
							RoundRobinTapeStateHolder.numNonLiveQueStatesCount++;
							int queStateCount = holder.getTapeStateCount();
							if(RoundRobinTapeStateHolder.numNonLiveQueStatesCount >= queStateCount) {
								getDataJsonResponse.setLiveQueusPresent(false);
								//reset non live queue state count
								RoundRobinTapeStateHolder.numNonLiveQueStatesCount = 0;
							}
						}
					} 
				} else {
					// Any successful read resets the shared non-live count and marks this tape
					// live again.
					RoundRobinTapeStateHolder.numNonLiveQueStatesCount  = 0;
					tapeState.setLastNotEmptyRetrieval(System.currentTimeMillis());
					tapeState.setNoDataPresentInLiveQueueFlagSet(false);
					tapeState.setLive(true);
				}
			}
			catch (Exception e) {
				// Entries already read and moved past before the exception remain in the list and
				// are still returned by the loop below.
				log.error(e.getMessage(), e);
			}

			if(tapeEntrys != null && !tapeEntrys.isEmpty()) {
				Iterator<TapeData> iterator = tapeEntrys.iterator();

				while(iterator.hasNext()) {
					TapeData tapeData = iterator.next();
					// Counted before the lookups, so entries skipped by the continue statements
					// below still raise numRetrievals.
					tapeState.setNumRetrievals(tapeState.getNumRetrievals() + 1);
					QueuedData data = (QueuedData)tapeData.getData();
					String orgId = (String) data.getMetaDataJson().getMetaDataMap().get("organizationId");
					getDataJsonResponse.setQueStateOrganizationId(orgId);
					OrganizationJson orgJson =  getOrganizationJson(orgId, tapeState);
					if(orgJson == null) {
						log.error("No organization found for :" + orgId);
						// The entry is dropped from the response even though the head has already
						// moved past it.
						continue;
					}
					SearchIndexJson searchIndexJson = DataHubUtil.getSearchIndexJsonAndInitializeQueStateCache(orgJson, 
							tapeState, data.getMetaDataJson().getDataCollectionName(), getDataJsonResponse);
					if(searchIndexJson == null) {
						log.info("No search index found for :" + orgId + " " + data.getMetaDataJson().getDataCollectionName()  + " can happen if we have old data in the Que without the corresponding organizationId.");
						continue;
					}
					getDataJsonResponse.setQueStateDataCollectionId(searchIndexJson.getId());
					getDataJsonResponse.setQueStateDataCollectionName(searchIndexJson.getName());
					getDataJsonResponse.setQueStateDataCollectionNamespace(searchIndexJson.getIndexNameSpace());
					getDataJsonResponse.setQueStateDataCollectionMainDisk(searchIndexJson.getIndexMainDisk());
					getDataJsonResponse.getFieldInfos().addAll(searchIndexJson.getFieldInfos());

					String dataCollectionId = searchIndexJson.getId();


					String dataSourceName = data.getMetaDataJson().getDataSourceName();
					//default data source name
					if(dataSourceName == null) {
						// Entries without a data source name are grouped under this fixed name for
						// cache lookup; the creation call below still receives the metadata's own,
						// null, name.
						dataSourceName = "DefaultDataSource";
					}

					DataSourceInfoJson dataSourceInfoJson = getDataSourceInfoJsonFromCache(dataSourceName,  orgId, dataCollectionId);

					// On a cache miss the data source is created remotely and cached by org, name
					// and collection; if creation fails, the response is marked DATA_ERROR but the
					// entry is still returned without a dataSourceId.
					if(dataSourceInfoJson == null) {
						try {
							dataSourceInfoJson = createDataSourceInfoJson(data.getMetaDataJson(), orgId, dataCollectionId);
							DataSourceInfoCacheKey key = new DataSourceInfoCacheKey(orgId, dataSourceName, dataCollectionId);
							dataSourceInfoCache.put(key, dataSourceInfoJson);
						}
						catch(Exception e) {
							log.error(e.getMessage(), e);
							getDataJsonResponse.setError(true);
							getDataJsonResponse.setErrorCode(ProcessDataErrorCode.DATA_ERROR);
							getDataJsonResponse.setErrorMessage(e.getMessage());
						}

					}

					if(dataSourceInfoJson != null) {
						data.getMetaDataJson().getMetaDataMap().put(DATA_SOURCE_ID, dataSourceInfoJson.getId());
					}

					List<SearchEngineInfoJson> searchEnginesForOrganization = orgJson.getSearchEnginesForOrganization();
					if(orgJson.isAnonymous()) {
						getDataJsonResponse.setAnonymous(Constants.USER_ANONYMOUS);
					} else {
						getDataJsonResponse.setAnonymous(Constants.USER_KNOWN);
					}

					QueuedDataJson queuedDataJson = new QueuedDataJson(data.getMetaDataJson(), data.getDataJson());
					getDataJsonResponse.getSearchEnginesForOrganization().addAll(searchEnginesForOrganization);

					// The start number is the running total before this entry; for example, a
					// total of 100 and an entry count of 20 give start 100 and a new total of 120.
					queuedDataJson.setQueuedEntrySequenceNumberStart(tapeState.getTotalLogEntriesRetrieved());

					queuedDataJson.setTapeTimeInterval(tapeData.getTimeInterval());
					queuedDataJson.setTapeEntryNumber(tapeData.getEntryNumber());

					tapeState.setTotalLogEntriesRetrieved(tapeState.getTotalLogEntriesRetrieved() + data.getMetaDataJson().getDataEntryCount());
					tapeState.getSensorEntriesRetrievedRate().measure(data.getMetaDataJson().getDataEntryCount());

					DataHubUtil.updateAgentTrailTimeStamp(queuedDataJson.getMetaDataJson());


					getDataJsonResponse.getDataList().add(queuedDataJson);
				}
			}
		} //end sync block
		return getDataJsonResponse;
	}

	/**
	 * Fills the response from the organization and index found by the health-check peek; both
	 * arguments must be non-null, otherwise a NullPointerException is caught by the caller's catch
	 * block.
	 */
	private void setResponseValuesForHealthCheck(GetDataJsonMainHubResponse getDataJsonResponse, OrganizationJson orgJson, SearchIndexJson searchIndexJson) {
		getDataJsonResponse.setQueStateDataCollectionId(searchIndexJson.getId());
		getDataJsonResponse.setQueStateDataCollectionName(searchIndexJson.getName());
		getDataJsonResponse.setQueStateDataCollectionNamespace(searchIndexJson.getIndexNameSpace());
		getDataJsonResponse.setQueStateDataCollectionMainDisk(searchIndexJson.getIndexMainDisk());
		getDataJsonResponse.setQueStateOrganizationId(orgJson.getId());
		getDataJsonResponse.getSearchEnginesForOrganization().addAll(orgJson.getSearchEnginesForOrganization());
		if(orgJson.isAnonymous()) {
			getDataJsonResponse.setAnonymous(Constants.USER_ANONYMOUS);
		} else {
			getDataJsonResponse.setAnonymous(Constants.USER_KNOWN);
		}
	}

	/**
	 * Keeps a one-entry organization cache per tape, keyed by id; a different id triggers a remote
	 * fetch that replaces the cache, and any failure is logged and yields null.
	 */
	private OrganizationJson getOrganizationJson(String orgId, TapeState queState)  {
		OrganizationJson organizationJsonCached = queState.getOrganizationJsonCached();
		if(organizationJsonCached != null && organizationJsonCached.getId().equals(orgId)) {
			return organizationJsonCached;
		} else {
			try {
				UserNodeGetOrganizationResponseJson organizationResponse = UserNodeServiceClient.getOrganization(orgId, false);
				organizationJsonCached = organizationResponse.getOrganizationJson();
				queState.setOrganizationJsonCached(organizationJsonCached);
				return organizationJsonCached;
			}
			catch(Exception e){
				log.error(e.getMessage(), e);
			}
			return null;
		}
	}

	private void setAllQueueusUsedOnceState(GetDataJsonMainHubResponse getDataJsonResponse) {
		if(!allTapesUsedOnce) {
			numRequestsProcessed++;
			int numQueues = holder.getTapeStateCount();
			// For example, with 3 tapes, requests 1 to 3 leave the flag false and request 4 sets
			// it; after that the counter stops increasing.
			if(this.numRequestsProcessed > numQueues) {
				allTapesUsedOnce = true;
			}
		}
		getDataJsonResponse.setAllQueuesUsedOnce(allTapesUsedOnce);
	}

	/**
	 * Returns null when the service gives no response; any exception is logged and rethrown so the
	 * caller can mark the response as a data error.
	 */
	private DataSourceInfoJson createDataSourceInfoJson(RequestMetaDataJson metaDataJson,
			String orgId, String dataCollectionId) throws Exception{
		try {
			UserNodeCreateDataSourceInfoResponseJson createDataSourceInfo = UserNodeServiceClient.createDataSourceInfo(metaDataJson.getDataSourceType(),
					metaDataJson.getDataSourceName(), dataCollectionId, orgId);
			if(createDataSourceInfo == null) {
				return null;
			}
			return createDataSourceInfo.getDataSourceInfoJson();
		}
		catch(Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Returns null on a cache miss; the key uses the same field order as the put in
	 * getDataFromQueue, so lookups and stores match.
	 */
	private DataSourceInfoJson getDataSourceInfoJsonFromCache(String dataSourceName, String orgId, String dataCollectionId) {
		DataSourceInfoCacheKey key = new DataSourceInfoCacheKey(orgId, dataSourceName, dataCollectionId);
		return (DataSourceInfoJson) dataSourceInfoCache.get(key);
	}

}
