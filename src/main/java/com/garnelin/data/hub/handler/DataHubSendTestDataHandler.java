/*
 * Sends a fixed batch of test entries to the main data hub and reports the result to the HTTP
 * caller as JSON. Ten entries sharing one timestamp are serialized with Gson and paired with
 * request metadata that carries the default auth token, a test collection name, an entry count and
 * a single agent-info record. The batch is passed to DataHubClient over the shared hub HTTP
 * client, together with the configuration's encrypt and gzip flags. The hub's reply, or the
 * exception raised while sending, is copied into a SendTestDataResponse, which is written to the
 * servlet response.
 */
package com.garnelin.data.hub.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.AgentInfoJson;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.hub.handler.json.SendTestDataResponse;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class DataHubSendTestDataHandler extends DataHubRequestHandler {
	static Logger log = Logger.getLogger(DataHubSendTestDataHandler.class);

	/**
	 * Built once in the constructor; it serializes both the outgoing entry batch and the reply
	 * sent back to the caller.
	 */
	Gson gson = null;
	private static final long serialVersionUID = 1L;

	private static DataHubSendTestDataHandler handler;
	private Configuration configuration = Configuration.getInstance();

	public DataHubSendTestDataHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	/**
	 * Creates the handler lazily on the first call; every later call returns that same object.
	 */
	public static DataHubRequestHandler getInstance() {
		if (handler == null) {
			handler = new DataHubSendTestDataHandler();
		}

		return handler;
	}

	@Override
	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response, String action) {
		SendTestDataResponse sendRes = new SendTestDataResponse();

		try {
			// The timer name must match the one passed to endTime in the finally block.
			PerformanceMonitor.startTime("DataHubSendTestDataHandler.handleRequest");
			String mainDataHub = this.configuration.getMainDataHubService();

			log.info("Sending test data to :" + mainDataHub);
			String dataCollectionName = "Test GarneLin Agent Data Collection";

			AddDataJsonHubRequest req = new AddDataJsonHubRequest();
			Date date = new Date();
			// Each of the ten entries gets line number n (0 to 9) and the same timeInMillis; for n
			// = 3 the content is the date text followed by " Testing garnelin Agent :3".
			for (int n = 0; n < 10; n++) {
				DataJson dj = new DataJson();
				dj.setContent(date.toString() + " Testing garnelin Agent :" + n);
				dj.setDataSourceLineNumber(n);
				dj.setTimeInMillis(date.getTime());
				req.getDataList().add(dj);
			}

			String json = gson.toJson(req);

			CloseableHttpClient httpclient = HttpClientConnectionManager.dataHubClient;
			
			RequestMetaDataJson requestMetaData = new RequestMetaDataJson();
			requestMetaData.setAuthToken(this.configuration.getDefaultAuthToken());
			requestMetaData.setDataCollectionName(dataCollectionName);
			// Must match the loop bound above, which also produces ten entries.
			requestMetaData.setDataEntryCount(10L);
			// The payload built here is plain JSON; whether the client compresses or encrypts it
			// is decided by the configuration flags passed to sendDataToHub.
			requestMetaData.setGzipped(false);
			requestMetaData.setDataSourceName("GarnelinAgentTest");
			
			
			AgentInfoJson agentInfoJson = new AgentInfoJson();
			agentInfoJson.setAgentName(this.configuration.getNodeName());
			agentInfoJson.setAgentType("DATAHUBRELAY");
			// The receive and send times come from two separate clock reads, so they can differ by
			// a millisecond.
			agentInfoJson.setDataRecieveTime(System.currentTimeMillis());
			agentInfoJson.setDataSendTime(System.currentTimeMillis());
			
			requestMetaData.getAgentInfoTrail().add(agentInfoJson);
			
			AddDataJsonHubResponse sendDataToHubResponse = null;

			try {
				sendDataToHubResponse = DataHubClient.sendDataToHub(json,
						this.configuration.getMainDataHubService(), httpclient, requestMetaData, this.configuration.isEncryptHubData(), this.configuration.isGzipHubData());
				// If sendDataToHub returns null, this dereference throws and the catch below
				// records the failure.
				sendRes.setDataAdded(sendDataToHubResponse.getDataAdded());
				sendRes.setError(sendDataToHubResponse.isError());
				if (sendDataToHubResponse.isError())
					log.error("Error sending test data:"
							+ sendDataToHubResponse.getErrorMessage());
				sendRes.setErrorCode(sendDataToHubResponse.getErrorCode());
				sendRes.setErrorMessage(sendDataToHubResponse.getErrorMessage());

			} catch (Exception e1) {
				// Any send failure still produces a JSON reply, with the error flag set and the
				// exception message.
				sendRes.setError(true);
				sendRes.setErrorMessage(e1.getMessage());
				e1.printStackTrace();
			}

			

			// Serialized whether or not the send succeeded, so the caller always receives the
			// error fields.
			String jsonStr = gson.toJson(sendRes);

			log.debug(jsonStr);

			response.setContentType("javascript/json");
			try {
				response.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			}
		} catch (Exception e1) {
			// Failures outside the send, such as configuration lookups, are only printed, and no
			// body is written.
			e1.printStackTrace();
		} finally {
			// Runs on every path, so each startTime gets its endTime.
			PerformanceMonitor.endTime("DataHubSendTestDataHandler.handleRequest");
		}
	}
}
