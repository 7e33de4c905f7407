/*
 * Lists the tape queues known to the shared RoundRobinTapeStateHolder as JSON, optionally limited
 * to one organization. If the queue manager is not ready, it returns an error response with a 5000
 * ms throttle instead of the list.
 */
package com.garnelin.data.hub.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.handler.json.GetQueuesJsonResponse;
import com.garnelin.data.hub.handler.json.TapeStateJson;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.data.hub.relay.ProcessDataErrorCode;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DataHubGetQueuesHandler extends DataHubRequestHandler {
	
	static Logger log = Logger.getLogger(DataHubGetQueuesHandler.class);
	
	Gson gson = null;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created lazily on the first getInstance call and then reused.
	 */
	private static DataHubGetQueuesHandler handler;
	
	private DataHubQueueManager queueManager = DataHubQueueManager.getInstance();
	
	private RoundRobinTapeStateHolder  holder = RoundRobinTapeStateHolder.getInstance();
	
	public DataHubGetQueuesHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}
	
	public static DataHubRequestHandler getInstance() {
		if(handler == null) {
			handler = new DataHubGetQueuesHandler();
		}
		return handler;
	}
	
	@Override
	public void handleRequest(HttpServletRequest req,
			HttpServletResponse res, String action) {
		try{
			PerformanceMonitor.startTime("DataHubGetQueuesHandler.handleRequest");
			GetQueuesJsonResponse getQueuesJsonResponse = new GetQueuesJsonResponse();
			// Optional; when absent, every tape is listed.
			String organizationId = req.getParameter("organizationId");
			
			if(!queueManager.isQueueManagerReady()){
				log.info("Queues not fully loaded");
				getQueuesJsonResponse.setError(true);
				getQueuesJsonResponse.setErrorMessage("QueueInitializing");
				getQueuesJsonResponse.setErrorCode(ProcessDataErrorCode.HUB_UNAVAILABLE);
				getQueuesJsonResponse.setThrottleTime(5000);
			} else {
			
				List<TapeStateJson> queStateJsons = getQueuesJsonResponse.getTapeStates();
		
				List<TapeState> queStateList = holder.getTapeStateList(); 
				for (TapeState tapeState : queStateList) {
					// A tape matches when its id contains the organization id wrapped in path
					// separators on both sides, so an id that merely appears as part of a longer
					// path segment does not match.
					if(organizationId != null && tapeState.getTapeId().contains(IndexUtil.getPathSeperator() + organizationId + IndexUtil.getPathSeperator())) {
						TapeStateJson queStateJson = DataHubUtil.getTapeStateJson(tapeState);
						queStateJsons.add(queStateJson);
					} else if(organizationId == null ) {
						TapeStateJson queStateJson = DataHubUtil.getTapeStateJson(tapeState);
						queStateJsons.add(queStateJson);
					}
				}
			}
			
			// Serialized in both branches, so callers always get a JSON body, either the list or
			// the initialization error.
			String jsonStr = gson.toJson(getQueuesJsonResponse);
			
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
		finally{
			PerformanceMonitor.endTime("DataHubGetQueuesHandler.handleRequest");
		}

	}

}
