/*
 * Applies tape-control operations to one tape held by the shared RoundRobinTapeStateHolder. The
 * "operation" parameter selects a branch, and the "json" parameter is parsed into that branch's
 * request class, whose tapeId selects the TapeState. Each branch locks that TapeState while
 * reading and changing it, so concurrent requests for the same tape run one at a time.
 * startHealthCheck marks a health check in progress and healthCheckComplete ends it,
 * setReadHeadPosition moves the read head, and pauseTapeReads toggles the pause-for-delete flag.
 * The branch's response object is then written back as JSON.
 */
package com.garnelin.data.hub.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.handler.json.DataHubHealthCheckCompleteNotificationRequestJson;
import com.garnelin.data.hub.handler.json.DataHubOperationRequestJson;
import com.garnelin.data.hub.handler.json.DataHubOperationResponseJson;
import com.garnelin.data.hub.handler.json.DataHubPauseTapeRequestJson;
import com.garnelin.data.hub.handler.json.DataHubPauseTapeResponseJson;
import com.garnelin.data.hub.handler.json.DataHubSetReadHeadPositionRequestJson;
import com.garnelin.data.hub.handler.json.DataHubStartHealthCheckRequestJson;
import com.garnelin.data.hub.handler.json.DataHubStartHealthCheckResponseJson;
import com.garnelin.data.hub.handler.json.PauseOperation;
import com.garnelin.data.hub.que.HealthState;
import com.garnelin.data.hub.que.RoundRobinTapeStateHolder;
import com.garnelin.data.hub.que.TapeState;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DataHubTapeStateOperationHandler extends DataHubRequestHandler {
	static Logger log = Logger.getLogger(DataHubTapeStateOperationHandler.class);
	Gson gson = null;
	private static final long serialVersionUID = 1L;

	private static DataHubTapeStateOperationHandler handler;
	/**
	 * A single holder instance shared with other code, so changes made here are visible to
	 * whatever reads the same tapes.
	 */
	private RoundRobinTapeStateHolder holder = RoundRobinTapeStateHolder.getInstance();

	public DataHubTapeStateOperationHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	public static DataHubRequestHandler getInstance() {
		if (handler == null) {
			handler = new DataHubTapeStateOperationHandler();
		}

		return handler;
	}

	@Override
	public void handleRequest(HttpServletRequest req,
			HttpServletResponse res, String action) {
		try {
			PerformanceMonitor.startTime("DataHubTapeStateOperationHandler.handleRequest");
			DataHubOperationRequestJson request = null;
			DataHubOperationResponseJson response = null;

			// This parameter is required, because it is the receiver of every equals call below.
			String operation = req.getParameter("operation");

			String json = req.getParameter("json");
			TapeState tapeState = null;

			if (operation.equals("startHealthCheck")) {
				request = gson.fromJson(json, DataHubStartHealthCheckRequestJson.class);
				response = new DataHubStartHealthCheckResponseJson();
				tapeState = holder.getTapeState(request.getTapeId());
				// The check and the set run under one lock, so of two concurrent starts only the
				// first sets in-progress and the second gets healthCheckAlreadyInProgress true.
				synchronized (tapeState) {
					HealthState healthState = tapeState.getHealthCheckState();

					if (healthState.isHealthCheckInProgress()) {
						((DataHubStartHealthCheckResponseJson) response).setHealthCheckAlreadyInProgress(true);
						log.info("HealthCheck already in progress for :" + tapeState);
					}

					// Evaluated after the check above within the same lock, so exactly one of the
					// two blocks runs.
					if (!healthState.isHealthCheckInProgress()) {
						healthState.setHealthCheckInProgress(true);
						log.info("Setting health check in progress to true for :" + tapeState);
					}
				}
			} 
			else if (operation.equals("healthCheckComplete")) {
				request = gson.fromJson(json, DataHubHealthCheckCompleteNotificationRequestJson.class);
				DataHubHealthCheckCompleteNotificationRequestJson dreq = (DataHubHealthCheckCompleteNotificationRequestJson) request;

				response = new DataHubOperationResponseJson();

				tapeState = holder.getTapeState(dreq.getTapeId());

				synchronized (tapeState) {
					HealthState healthState = tapeState.getHealthCheckState();
					// Completion always clears in-progress, marks the initial check done and
					// increments the count (2 becomes 3), whether or not the check failed.
					healthState.setHealthCheckInProgress(false);
					healthState.setInitialHealthCheckDone(true);
					healthState.setHealthCheckCount(healthState.getHealthCheckCount() + 1);
					// Success makes the tape live and clears the no-data flag, while failure only
					// sets the failed flag and leaves live unchanged.
					if (!dreq.isHealthCheckFailed()) {
						tapeState.setLive(true);
						tapeState.setNoDataPresentInLiveQueueFlagSet(false);
					} else {
						healthState.setHealthCheckFailed(true);
					}
					log.info("Health Check complete for :" + tapeState);
				}
			} 
			else if (operation.equals("setReadHeadPosition")) {
				request = gson.fromJson(json, DataHubSetReadHeadPositionRequestJson.class);
				DataHubSetReadHeadPositionRequestJson dreq = (DataHubSetReadHeadPositionRequestJson) request;

				response=new DataHubOperationResponseJson();
				
				tapeState = holder.getTapeState(dreq.getTapeId());
				synchronized (tapeState) {
					// The reader moves to the requested time and entry, and the writer only moves
					// forward: with the write head at 100, entry 150 moves it to 150, while entry
					// 80 leaves it at 100.
					tapeState.getTapeReader().moveTapeHeadTo(dreq.getTimeInterval(), dreq.getEntryNumber());
					log.info("Setting read head position for " + tapeState + " to time:" + dreq.getTimeInterval() + " to entryNum:" + dreq.getEntryNumber());
					long writePosition = tapeState.getTapeWriter().getWriteHeadPosition();
					if (writePosition < dreq.getEntryNumber())
						tapeState.getTapeWriter().setWriteHeadPosition(dreq.getEntryNumber());
				}
			}
			
			else if (operation.equals("pauseTapeReads")) {
				request = gson.fromJson(json, DataHubPauseTapeRequestJson.class);
				DataHubPauseTapeRequestJson dreq = (DataHubPauseTapeRequestJson) request;

				response = new DataHubPauseTapeResponseJson();
				
				tapeState = holder.getTapeState(dreq.getTapeId());
				synchronized (tapeState) {
					// The two checks are independent; any other operation value changes nothing
					// but still returns the current health state.
					if (dreq.getOperation().equals(PauseOperation.PAUSE_FOR_DELETE_READ)) {
						tapeState.getHealthCheckState().setPausedReadForDelete(true);
						log.info("Pausing tape:"+tapeState.getTapeId()+" for delete.");
					}
					
					if (dreq.getOperation().equals(PauseOperation.UNPAUSE_FOR_DELETE_READ)) {
						tapeState.getHealthCheckState().setPausedReadForDelete(false);
						log.info("Removing pause for tape:"+tapeState.getTapeId()+" for delete.");
					}					
				}
				((DataHubPauseTapeResponseJson)response).setHealthState(tapeState.getHealthCheckState());
			}			

			// For an operation that matches no branch, response stays null and Gson writes the
			// text null.
			String jsonStr = gson.toJson(response);

			log.debug(jsonStr);

			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			}
		} finally {
			PerformanceMonitor.endTime("DataHubTapeStateOperationHandler.handleRequest");
		}		
	}
}
