/*
 * Serves one page of the data collections the current user may see in the current organization as
 * a JSON page object. handleRequest reads the paging parameters and takes a slice of the
 * access-filtered list through getDataCollectionsForPage. It sorts that slice newest first, then
 * adds each collection's entry count from the search engine and its paused or continue state. One
 * data hub call then supplies queue statistics, which are merged in by matching queue ids. Finally
 * the total collection count and page count are added and the result is written to the response.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.handler.json.GetQueuesJsonResponse;
import com.garnelin.data.hub.handler.json.TapeStateJson;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.index.http.SearchIndexJSON;
import com.garnelin.data.index.http.SearchIndexPageJson;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchIndexInfo;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.AccessRistrictionUtil;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class GetDataCollectionListRequestHandler extends RequestHandler {

	static Logger log = Logger.getLogger(GetDataCollectionListRequestHandler.class);

	/**
	 * Shared instance, created on the first call to getInstance and returned on every later call.
	 */
	private static RequestHandler handler;

	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();

	private SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager.getInstance();

	private SearchEngineLoader loader = SearchEngineLoader.getInstance();

	GsonBuilder builder = null;

	Gson gson = null;

	private CloseableHttpClient httpClient;

	/**
	 * Builds one Gson per handler and reuses it for every response; the HTTP client is the shared
	 * data hub client from HttpClientConnectionManager.
	 */
	public GetDataCollectionListRequestHandler() {
		builder = new GsonBuilder();
		gson = builder.create();
		httpClient = HttpClientConnectionManager.dataHubClient;
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		String pageNumberStr = req.getParameter("pageNumber");
		String numEntriesPerPageStr = req.getParameter("numEntriesPerPage");

		int pageNumber = 1;
		int numEntriesPerPage = 5;

		// The client sends a 1-based page number, which becomes 0-based here: "3" becomes 2, so
		// with 5 per page the slice starts at index 10. A value of 0 is left unchanged. A
		// non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
		// caught here.
		if (pageNumberStr != null) {
			pageNumber = Integer.parseInt(pageNumberStr);

			if (pageNumber > 0) {
				pageNumber = pageNumber - 1;
			}

		}

		if (numEntriesPerPageStr != null) {
			numEntriesPerPage = Integer.parseInt(numEntriesPerPageStr);
		}

		boolean sendFieldInfos = false;
		String fieldInfoStr = req.getParameter("fieldInfos");

		// Field infos are sent only for the exact string "true"; any other value, or a missing
		// parameter, keeps the default false.
		if (fieldInfoStr != null && fieldInfoStr.equals("true")) {
			sendFieldInfos = true;
		}

		List<SearchIndexJSON> searchIndexJSONList = new ArrayList<SearchIndexJSON>();

		OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, false);
		UserJson currentUser = UserManagerClient.getCurrentUser(req, true);

		// The slice is cut before sorting, so the sort below orders only the entries of this page.
		List<SearchIndexJson> indexList = getDataCollectionsForPage(currentOrganization, currentUser, pageNumber,
				numEntriesPerPage);

		sortByCreationDate(indexList);

		for (SearchIndexJson searchIndexJson : indexList) {
			// The provider comes from the organization's id and its configured search engines; the
			// index info is looked up by namespace and id, and its entry count becomes the
			// collection's entries.
			SearchEngineProvider searchEngineProvider = loader.getSearchEngineProvider(currentOrganization.getId(),
					currentOrganization.getSearchEnginesForOrganization());
			SearchIndexInfo searchIndexInfo = searchEngineClientManager.getSearchIndexInfo(searchIndexJson.getIndexNameSpace(),searchIndexJson.getId(),searchEngineProvider);

			if (searchIndexJson != null) {
				SearchIndexJSON json = searchIndexManagerClient.getJSONObject(searchIndexJson, sendFieldInfos);
				json.setEntries(searchIndexInfo.getNumEntries());

				// The numeric state is mapped to a label only for paused and continue; any other
				// state keeps what getJSONObject produced.
				if (searchIndexJson.getState() == Constants.DATA_COLLECTION_PAUSED) {
					json.setState("PAUSED");
				}

				if (searchIndexJson.getState() == Constants.DATA_COLLECTION_CONTINUE) {
					json.setState("CONTINUE");
				}

				searchIndexJSONList.add(json);
			}
		}

		// The data hub is queried only when the page has collections, and one call covers all of
		// them.
		if (!searchIndexJSONList.isEmpty()) {
			GetQueuesJsonResponse dataHubQueues = DataHubClient.getDataHubQueues(currentOrganization, httpClient);

			List<TapeStateJson> tapeStates = dataHubQueues.getTapeStates();

			for (SearchIndexJSON searchIndexJSON : searchIndexJSONList) {
				for (Iterator iteratorQState = tapeStates.iterator(); iteratorQState.hasNext();) {
					TapeStateJson tapeStateJson = (TapeStateJson) iteratorQState.next();
					// A queue belongs to a collection when its id ends with the path separator
					// plus the normalized name. Every tape state is checked, so if several queues
					// match, the values of the last match remain.
					String indexName = searchIndexJSON.getName();
					indexName = DataHubUtil.getNormalizedDataCollectionName(indexName);
					indexName = IndexUtil.getPathSeperator() + indexName;
					if (tapeStateJson.getQueueId().endsWith(indexName)) {
						searchIndexJSON.setLive(tapeStateJson.isLive());
						searchIndexJSON.setTotalLogEntriesRetrieved(tapeStateJson.getTotalLogEntriesRetrieved());
						searchIndexJSON.setTotalLogEntriesQueued(tapeStateJson.getTotalLogEntriesQueued());
						searchIndexJSON.setNumRetrievals(tapeStateJson.getNumRetrievals());
						searchIndexJSON.setNumAdditions(tapeStateJson.getNumAdditions());
						searchIndexJSON.setPriority(tapeStateJson.getPriority());

						searchIndexJSON.setCurrentLogEntriesQueuedRate(
								tapeStateJson.getCurrentRateLogEntriesQueuedPerSecond());
						searchIndexJSON.setPeakLogEntriesQueuedRate(tapeStateJson.getPeakRateLogEntriesQueuedPerSecond());
						searchIndexJSON.setCurrentLogEntriesRetrievedRate(
								tapeStateJson.getCurrentRateLogEntriesRetrievedPerSeconds());
						searchIndexJSON.setPeakLogEntriesRetrievedRate(
								tapeStateJson.getPeakRateLogEntriesRetrievedPerSecond());

						// active while live or while data was retrieved within the last ten seconds
						if (tapeStateJson.isLive() || System.currentTimeMillis()
								- tapeStateJson.getLastNotEmptyRetrieval() < 10 * 1000) {
							searchIndexJSON.setDisplayActiveIcon(true);
						}
					}
				}
			}
		}

		SearchIndexPageJson indexPage = new SearchIndexPageJson();

		// Without an organization, the page object is sent with its default fields.
		if (currentOrganization != null) {
			indexPage.setSearchIndexJSONList(searchIndexJSONList);
			// The total is the size of the organization's full index list, not the size of the
			// user-filtered list that was paged.
			indexPage.setNumSearchIndexes(currentOrganization.getSearchIndexList().size());

			if (indexPage.getNumSearchIndexes() > 0) {
				// Rounds up: with 12 collections and 5 per page, 12/5 is 2 and the remainder 2
				// adds a page, giving 3.
				indexPage.setNumPages(indexPage.getNumSearchIndexes() / numEntriesPerPage);

				if (indexPage.getNumSearchIndexes() % numEntriesPerPage > 0) {
					indexPage.setNumPages(indexPage.getNumPages() + 1);
				}

			}
		}

		String jsonStr = gson.toJson(indexPage);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			// A failed write is only logged, so the client receives no body.
			log.error(e.getMessage(), e);
		}

	}

	/**
	 * Sorts newest first: the comparator returns 1 when o1 has the earlier creation date.
	 * Collections.sort is stable, so entries with equal dates keep their reversed-list order.
	 */
	private void sortByCreationDate(List<SearchIndexJson> indexList) {
		Comparator<SearchIndexJson> sortByCreationDate = new Comparator<SearchIndexJson>() {

			@Override
			public int compare(SearchIndexJson o1, SearchIndexJson o2) {
				if (o1.getCreationDate() < o2.getCreationDate()) {
					return 1;
				} else if (o1.getCreationDate() > o2.getCreationDate()) {
					return -1;
				} else {
					return 0;
				}

			}

		};

		Collections.sort(indexList, sortByCreationDate);

	}

	/**
	 * Reverses the user's visible list, then copies at most numEntriesPerPage entries from
	 * pageNumber * numEntriesPerPage onward. For 12 entries, page 2 and 5 per page, the start is
	 * 10, so it adds entries 10 and 11 and returns when the end is reached. A start at or beyond
	 * the size gives an empty list.
	 */
	private List<SearchIndexJson> getDataCollectionsForPage(OrganizationJson currentOrganization, UserJson currentUser,
			int pageNumber, int numEntriesPerPage) {
		List<SearchIndexJson> indexJsonList = new ArrayList<SearchIndexJson>();

		List<SearchIndexJson> searchIndexList = AccessRistrictionUtil.getSearchIndexesForUser(currentUser,
				currentOrganization);
		Collections.reverse(searchIndexList);

		int startIndex = pageNumber * numEntriesPerPage;

		if (searchIndexList.size() > startIndex) {

			for (int n = 0; n < numEntriesPerPage; n++) {
				indexJsonList.add(searchIndexList.get(startIndex));
				startIndex++;

				if (searchIndexList.size() <= startIndex) {
					return indexJsonList;
				}

			}

		}

		return indexJsonList;
	}

	/**
	 * Lazily creates the handler once and then returns that same instance.
	 */
	public static RequestHandler getInstance() {
		if (handler == null) {

			handler = new GetDataCollectionListRequestHandler();
		}

		return handler;
	}
}
