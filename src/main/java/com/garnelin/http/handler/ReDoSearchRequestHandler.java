/*
 * Re-runs a stored dashboard chart search, or a fresh search on a data collection, for the current
 * session, and replies with a JSON ReDoSearchResponse. handleRequest reads the request parameters
 * and, when a full date range is given, turns it into millisecond strings. It then resets the
 * session's request count, clears earlier requests if asked, and branches on requestType. Before
 * each search, updateSearchOptionsDataCollectionState records the search range in the session's
 * per-index search-options state. The shared SearchRequestHandler then runs the search through
 * doSearchAndSetState. Any exception in either branch becomes one generic error response, and
 * tailing is flagged only when no error was set.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.garnelin.data.dashboard.ReDoSearchRequestType;
import com.garnelin.data.dashboard.ReDoSearchResponse;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.search.parser.ParsedSearchString;
import com.garnelin.data.searchoptions.http.SearchOptionsDataCollectionState;
import com.garnelin.data.searchoptions.http.SearchOptionsState;
import com.garnelin.data.searchoptions.http.SearchOptionsStateRequestHandler2;
import com.garnelin.data.searchoptions.http.XAxisDataType;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchIndexInfo;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardChartDataResponseJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Used as a lazily created shared instance from getInstance, so its client fields are fetched
 * once, when that instance is built.
 */
public class ReDoSearchRequestHandler extends RequestHandler {

	private Gson gson = new Gson();
	Logger log = Logger.getLogger(this.getClass().getName());
	private static ReDoSearchRequestHandler handler;
	/**
	 * Runs each rebuilt query and stores its results in the user state under the given search
	 * instance id.
	 */
	private SearchRequestHandler searchRequestHandler = (SearchRequestHandler) SearchRequestHandler.getInstance();
	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();
	private SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager.getInstance();
	/**
	 * Used only to create a search-options state for an index that the session has no entry for
	 * yet.
	 */
	private SearchOptionsStateRequestHandler2 searchOptionsStateHandler = (SearchOptionsStateRequestHandler2) SearchOptionsStateRequestHandler2.getInstance();
	

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {

		String requestType = req.getParameter("requestType");
		String tailRequestStr = req.getParameter("tailRequest");
		String clearExistingSearchesStr = req.getParameter("clearExistingSearches");
		String dashboardChartDataId = req.getParameter("dashboardChartDataId");
		String startDateStr = null;
		String endDateStr = null;
		String xAxisDataTypeStr = req.getParameter("xAxisDataType");
		startDateStr = req.getParameter("startDate");
		endDateStr = req.getParameter("endDate");
		
		String startDateStrLong = null;
		String endDateStrLong = null;
		XAxisDataType xAxisDataType = null;
		// Dates are converted only when startDate, endDate and xAxisDataType are all non-empty;
		// otherwise both millisecond strings stay null and the dashboard branch falls back to
		// adjustTimeOnQuery. valueOf runs before the try block, so a name not in XAxisDataType
		// throws IllegalArgumentException out of this method instead of producing an error
		// response.
		if (!StringUtils.isEmpty(endDateStr) && !StringUtils.isEmpty(startDateStr) && !StringUtils.isEmpty(xAxisDataTypeStr)){
			xAxisDataType = XAxisDataType.valueOf(xAxisDataTypeStr);
			startDateStrLong = IndexUtil.convertDateInputToMillis(xAxisDataType, startDateStr);
			endDateStrLong = IndexUtil.convertDateInputToMillis(xAxisDataType, endDateStr);	
		}
		
		log.info("requestType:" + requestType + " clearExistingSearches:" + clearExistingSearchesStr + " tailRequests:" + tailRequestStr);

		state.setLastRequestCount(0); // We need to reset this.
		// Boolean.valueOf gives true only for the text true in any letter case, so a missing or
		// different value means false.
		boolean clearExistingSearches = Boolean.valueOf(clearExistingSearchesStr);
		boolean tailRequests = Boolean.valueOf(tailRequestStr);
		if (clearExistingSearches) {
			state.clearRequestsAfter(-1);
		}
		ReDoSearchResponse response = new ReDoSearchResponse();
		// The organization is used only as the owner when looking up dashboard chart data; each
		// search later runs under its own index's organization.
		OrganizationJson orgJson = UserManagerClient.getCurrentOrganization(req, true);
		try {
			// An unmatched requestType enters neither branch and returns a response without an
			// error, while a null one throws here and is reported through the catch below.
			if (requestType.equals(ReDoSearchRequestType.DASHBOARDCHARDDATA.name())) {
				List<String> dashboardChartDataIds = new ArrayList<String>();
				dashboardChartDataIds.add(dashboardChartDataId);
				GetDashboardChartDataResponseJson dashboardChartDataJsonResponse = DashboardManagerClient.getDashboardChartDataJson(dashboardChartDataIds, orgJson.getId());
				List<DashboardChartDataJson> dashboardChartDataList = dashboardChartDataJsonResponse.getDashboardChartDataList();
				if (!dashboardChartDataList.isEmpty()) {
					// Only one id was requested, so only the first chart returned is used.
					DashboardChartDataJson dcd = dashboardChartDataList.get(0);
					List<SearchQuery> searchQueryList = dcd.getSearchQueryList();
					int numMissingIndexes = 0;
					for (Iterator iterator = searchQueryList.iterator(); iterator.hasNext();) {
						// Each stored query gets a fresh id with the redoSearch_ prefix, so every
						// query runs as its own search instance.
						String searchInstanceId = TimeBasedIdGenerator.getInstance().getNextId("SearchQuery");
						searchInstanceId = "redoSearch_" + searchInstanceId;
						SearchQuery searchQuery = (SearchQuery) iterator.next();
						if (xAxisDataType != null){
							// The stored x-axis type is replaced only when the caller supplied a
							// full date range.
							searchQuery.setxAxisDataType(xAxisDataType);
						}
						SearchIndexJson searchIndexJson = searchIndexManagerClient.getSearchIndex(searchQuery.getIndexId(), req, true);
						// A missing index is counted, but an index that is found with no
						// organization is skipped without being counted.
						if (searchIndexJson != null){
							OrganizationJson orgJsonIndex = searchIndexManagerClient.getOrganizationJsonForIndex(req, searchQuery.getIndexId(), true);
							if (orgJsonIndex != null){
								// With a caller-supplied range, the query and the search-options
								// state get the same bounds. Otherwise the query is first moved to
								// the index's last 60 seconds, and the state then copies the
								// adjusted bounds, so that adjustment must happen before the state
								// is updated.
								if (!StringUtils.isEmpty(startDateStrLong) && !StringUtils.isEmpty(endDateStrLong)){
									long startDate = Long.parseLong(startDateStrLong);
									long endDate = Long.parseLong(endDateStrLong);
									searchQuery.setStartDateMillis(startDate);
									searchQuery.setEndDateMillis(endDate);
									updateSearchOptionsDataCollectionState(state, req, searchQuery, searchIndexJson, startDate, endDate);
								}else{									
									adjustTimeOnQuery(searchQuery, req, 60, searchIndexJson, orgJsonIndex);
									updateSearchOptionsDataCollectionState(state, req, searchQuery, searchIndexJson, searchQuery.getStartDateMillis(), searchQuery.getEndDateMillis());
								}
								searchRequestHandler.doSearchAndSetState(state, searchQuery, orgJsonIndex, searchInstanceId);
							}
						} else {
							log.warn("Could not find search index with id:" + searchQuery.getIndexId());
							numMissingIndexes++;
						}
					}
					// The error is set only when every query's index is missing. An empty query
					// list also matches, because 0 equals 0.
					if (numMissingIndexes == searchQueryList.size()){
						response.setError(true);
						response.setErrorMessage("Data collection for search no longer exists.");			
					}
				} else {
					response.setError(true);
					response.setErrorMessage("Could not find dashboard data.");					
				}
			} else if (requestType.equals(ReDoSearchRequestType.DATACOLLECTION.name())) {
				String dataCollectionId = req.getParameter("dataCollectionId");
				// If no index has this id, searchIndexJson is null and getId throws, which ends in
				// the generic error response.
				SearchIndexJson searchIndexJson = searchIndexManagerClient.getSearchIndex(dataCollectionId, req, true);
				OrganizationJson orgJsonIndex = searchIndexManagerClient.getOrganizationJsonForIndex(req, searchIndexJson.getId(), true);
				SearchIndexInfo indexInfo = searchEngineClientManager.getSearchIndexInfo(searchIndexJson, orgJsonIndex);
				// The window ends at the index's last number and starts 2000 below it; for
				// example, a last number of 10000 gives 8000 to 10000. Unlike adjustTimeOnQuery,
				// this start is not clamped at zero.
				long startNumber = indexInfo.getLastNumber();
				startNumber -= 2000; //TODO: what should this number be
				SearchQuery query = new SearchQuery(new ParsedSearchString(), startNumber,
						indexInfo.getLastNumber(), req.getSession().getId());
				query.setIndexId(searchIndexJson.getId());
				query.setIndexName(searchIndexJson.getName());
				query.setNamespace(searchIndexJson.getIndexNameSpace());
				query.setNumberOfBarsOnChart(-1);
				// The x-axis type is picked from the index itself, using its earliest and last
				// numbers.
				query.setxAxisDataType(IndexUtil.getXAxisDataTypeForIndex(searchIndexJson, req, indexInfo.getEarliestNumber(), indexInfo.getLastNumber()));
				updateSearchOptionsDataCollectionState(state, req, query, searchIndexJson, startNumber, indexInfo.getLastNumber());
				String searchInstanceId = TimeBasedIdGenerator.getInstance().getNextId("SearchQuery");
				// The tailSearch_ prefix sets this instance id apart from the redoSearch_ ids of
				// the dashboard branch.
				searchInstanceId = "tailSearch_" + searchInstanceId;
				log.info("Re do search for:" + query);
				searchRequestHandler.doSearchAndSetState(state, query, orgJsonIndex,searchInstanceId);

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Searches that ran before the failure stay in the session state, but the client gets
			// only this single generic message.
			response.setError(true);
			response.setErrorMessage("Error trying to re do search.");
		}
		
		// Tailing is switched on only for a successful response; on error, the session's earlier
		// tail flag is left as it was.
		if (tailRequests && !response.isError()){
			state.setTailRequested(true);
		}
		String jsonStr = gson.toJson(response);

		log.debug(jsonStr);

		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			// A write failure is only logged; the method still returns normally.
			log.error(e.getMessage(), e);
		}

	}

	/**
	 * Finds the session's search-options entry for the query's index, creating one through
	 * SearchOptionsStateRequestHandler2 when the map has none, then sets its start and end numbers
	 * to the given range.
	 */
	private void updateSearchOptionsDataCollectionState(SearchUserState state, HttpServletRequest req,
			SearchQuery searchQuery, SearchIndexJson searchIndexJson, long startDate, long endDate) {
		SearchOptionsState searchOptionsState = state.getSearchOptionsState();
		Map<String, SearchOptionsDataCollectionState> indexToStateMap = searchOptionsState.getIndexToStateMap();
		SearchOptionsDataCollectionState searchOptionsDataCollectionState = indexToStateMap.get(searchQuery.getIndexId());
		if (searchOptionsDataCollectionState == null){
			searchOptionsDataCollectionState = searchOptionsStateHandler.initializeSearchOptionsDataCollectionState(req, state.getSearchOptionsState(), searchQuery.getIndexId(), searchIndexJson);
		}
		searchOptionsDataCollectionState.setStartNumber(startDate);
		searchOptionsDataCollectionState.setEndNumber(endDate);
	}


	/** Get the from index over the last <seconds> seconds */
	private void adjustTimeOnQuery(SearchQuery searchQuery, HttpServletRequest req, int seconds, SearchIndexJson searchIndexJson, OrganizationJson orgJson) {
		// The index's last number becomes the end, and the start is seconds * 1000 below it,
		// clamped at 0. With 60 seconds and a last number of 100000 the range is 40000 to 100000;
		// with a last number of 30000 it is 0 to 30000.
		SearchIndexInfo indexInfo = searchEngineClientManager.getSearchIndexInfo(searchIndexJson, orgJson);
		searchQuery.setEndDateMillis(indexInfo.getLastNumber());
		long firstNumber = indexInfo.getLastNumber();
		firstNumber -= seconds * 1000;
		if (firstNumber < 0){
			firstNumber = 0;
		}
		searchQuery.setStartDateMillis(firstNumber);
	}


	/**
	 * Builds the handler on the first call and returns that same instance on later calls.
	 */
	public static RequestHandler getInstance() {
		if (handler == null){
			handler = new ReDoSearchRequestHandler();
		}
		return handler;
	}

}
