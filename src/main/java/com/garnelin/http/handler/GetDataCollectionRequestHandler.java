/*
 * Returns a JSON array describing the data collections whose ids the client lists in the ids
 * parameter. Each id is resolved through SearchIndexManagerClient, and its numeric state is mapped
 * to a label. A single data hub queue query then supplies the statistics, matched by queue id
 * suffix. Here the entry count comes from the queue's total of retrieved log entries, not from the
 * search engine.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.handler.json.GetQueuesJsonResponse;
import com.garnelin.data.hub.handler.json.TapeStateJson;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.index.http.SearchIndexJSON;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class GetDataCollectionRequestHandler extends RequestHandler {

	static Logger log = Logger.getLogger(GetDataCollectionRequestHandler.class);

	private static RequestHandler handler;

	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();

	GsonBuilder builder = null;

	Gson gson = null;

	private CloseableHttpClient httpClient;

	public GetDataCollectionRequestHandler() {
		builder = new GsonBuilder();
		gson = builder.create();
		httpClient = HttpClientConnectionManager.dataHubClient;
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		// Expected as a JSON array of id strings, for example ["a","b"].
		String holderListStr = req.getParameter("ids");

		boolean sendFieldInfos = false;
		String fieldInfoStr = req.getParameter("fieldInfos");

		OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, false);

		if (fieldInfoStr != null && fieldInfoStr.equals("true")) {
			sendFieldInfos = true;
		}

		// The TypeToken subclass keeps the generic element type, which erasure would otherwise
		// lose, so Gson builds a list of String.
		Type listType = new TypeToken<ArrayList<String>>() {
		}.getType();
		List<String> indexIdList = (List<String>) gson.fromJson(holderListStr, listType);

		List<SearchIndexJSON> searchIndexJSONList = new ArrayList<SearchIndexJSON>();

		for (String indexId : indexIdList) {
			log.debug("Get info about DataCollection :" + indexId);
			SearchIndexJson searchIndexJson = searchIndexManagerClient.getSearchIndex(indexId, req, true);

			// Ids that resolve to nothing are skipped, so the output can be shorter than the
			// request.
			if (searchIndexJson != null) {
				SearchIndexJSON json = searchIndexManagerClient.getJSONObject(searchIndexJson, sendFieldInfos);

				if (searchIndexJson.getState() == Constants.DATA_COLLECTION_PAUSED) {
					json.setState("PAUSED");
				}

				if (searchIndexJson.getState() == Constants.DATA_COLLECTION_CONTINUE) {
					json.setState("CONTINUE");
				}

				searchIndexJSONList.add(json);
			}

		}

		if (!searchIndexJSONList.isEmpty()) {
			GetQueuesJsonResponse dataHubQueues = DataHubClient.getDataHubQueues(currentOrganization, httpClient);

			List<TapeStateJson> queStates = dataHubQueues.getTapeStates();

			for (SearchIndexJSON searchIndexJSON : searchIndexJSONList) {
				for (Iterator iteratorQState = queStates.iterator(); iteratorQState.hasNext();) {
					TapeStateJson queStateJson = (TapeStateJson) iteratorQState.next();

					// Same matching rule as the paged list: the queue id must end with the
					// separator plus the normalized name, and when several queues match, the last
					// one wins.
					if (queStateJson.getQueueId().endsWith(IndexUtil.getPathSeperator() + DataHubUtil.getNormalizedDataCollectionName(searchIndexJSON.getName()))) {
						searchIndexJSON.setLive(queStateJson.isLive());
						searchIndexJSON.setTotalLogEntriesRetrieved(queStateJson.getTotalLogEntriesRetrieved());
						searchIndexJSON.setTotalLogEntriesQueued(queStateJson.getTotalLogEntriesQueued());
						searchIndexJSON.setNumRetrievals(queStateJson.getNumRetrievals());
						searchIndexJSON.setNumAdditions(queStateJson.getNumAdditions());
						searchIndexJSON.setPriority(queStateJson.getPriority());
						// The entry count is taken from the queue's total of retrieved log
						// entries.
						searchIndexJSON.setEntries(queStateJson.getTotalLogEntriesRetrieved());
					}
				}
			}
		}

		// Written as a bare array, with no page wrapper or counts.
		String jsonStr = gson.toJson(searchIndexJSONList);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

	}

	/**
	 * Lazily creates the handler once and then returns that same instance.
	 */
	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new GetDataCollectionRequestHandler();
		}

		return handler;
	}
}
