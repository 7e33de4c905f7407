/*
 * Handles hub requests to delete a queue by id: it parses the json parameter into a
 * DeleteQueuesJsonRequest and, once the queue manager is ready, removes that queue's tape from
 * disk. A tape with a TapeState in RoundRobinTapeStateHolder is erased, deleted and dropped from
 * the holder; otherwise a new DiskTapeWriter for the id is built only to delete any tape left on
 * disk. The cached authentication entry for the request's token and index name is then removed,
 * and a DeleteQueuesJsonResponse is written as JSON.
 */
package com.garnelin.data.hub.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.handler.json.DeleteQueuesJsonRequest;
import com.garnelin.data.hub.handler.json.DeleteQueuesJsonResponse;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.hub.relay.ProcessDataErrorCode;
import com.garnelin.data.util.cache.CacheManager;
import com.garnelin.perf.PerformanceMonitor;
import com.garnelin.tape.disk.DiskTapeWriter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DataHubDeleteQueueHandler extends DataHubRequestHandler {
	static Logger log = Logger.getLogger(DataHubDeleteQueueHandler.class);

	Gson gson = null;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created on the first getInstance call.
	 */
	private static DataHubDeleteQueueHandler handler;
	
    private DataHubQueueManager queueManager = DataHubQueueManager.getInstance();
    
    private RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();
	
	public DataHubDeleteQueueHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson= builder.create();
	}

	public static DataHubRequestHandler getInstance() {
		if(handler == null){
			handler = new DataHubDeleteQueueHandler();
		}
		return handler;
	}
	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action){
		try {
			PerformanceMonitor.startTime("DataHubDeleteQueueHandler.handleRequest");
			DeleteQueuesJsonResponse deleteQueuesJsonResponse = new DeleteQueuesJsonResponse();
			String json = req.getParameter("json");
			DeleteQueuesJsonRequest deleteQueueRequest = gson.fromJson(json, DeleteQueuesJsonRequest.class);
			log.info("Deleting queue with id:" + deleteQueueRequest.getQueueId());
			if (!queueManager.isQueueManagerReady()) {
				log.info("Queues not fully loaded");
				deleteQueuesJsonResponse.setError(true);
				deleteQueuesJsonResponse.setErrorMessage("QueueInitializing");
				deleteQueuesJsonResponse.setErrorCode(ProcessDataErrorCode.HUB_UNAVAILABLE);
				// A 5000 ms throttle asks the sender to retry; nothing is deleted, but the
				// authentication cache entry below is still removed.
				deleteQueuesJsonResponse.setThrottleTime(5000);
			} else {
				TapeState queState = holder.getTapeState(deleteQueueRequest.getQueueId());
				if (queState != null) {
					DiskTapeWriter tapeWriter = queState.getTapeWriter();
					// The data is erased before the tape is deleted, and the state is then removed
					// so later lookups in the holder no longer find this queue.
					tapeWriter.eraseAllData();
					tapeWriter.deleteTape();
					holder.removeTapeState(queState);
				} else {
					// With no tracked state, the writer is built for the queue id only to delete
					// its tape from disk.
					DiskTapeWriter tapeWriter = new DiskTapeWriter(deleteQueueRequest.getQueueId());
					tapeWriter.deleteTape();
				}
			}
			// Runs after either branch, so the authentication cache entry for this token and index
			// name is removed even when the queue manager is not ready.
			CacheManager.removeFromAuthenticationCache(deleteQueueRequest.getToken(), deleteQueueRequest.getIndexName());
			String jsonStr = gson.toJson(deleteQueuesJsonResponse);
			log.debug(jsonStr);
			// Uses the same "javascript/json" content type as the add-data handler.
			res.setContentType("javascript/json");
			
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			}
		} finally {
			PerformanceMonitor.endTime("DataHubDeleteQueueHandler.handleRequest");
		}
	}
}
