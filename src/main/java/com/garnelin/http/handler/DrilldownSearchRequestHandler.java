/*
 * Reruns the searches behind a user's current charts over a new time range when a chart is drilled
 * into, then rebuilds that request's chart entries in the user's session state. handleRequest
 * reads the range and selected chart from the request and takes the stored entries of the previous
 * request count. getSearchQueries gives one fresh search instance per distinct query among those
 * entries, and reDoSearchesforNewTimeRange fits each to the range and runs it.
 * setResultDataAndChartInfoState stores each result and copies field number, color index and
 * hidden flag from the old entry at the same position. A repeat of the stored URL forwards at
 * once, and with the result cache enabled no searches run.
 */
package com.garnelin.http.handler;

import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.search.parser.ParsedField;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchQueryTrail;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.ResultDataList;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DrilldownSearchRequestHandler extends RequestHandler {
	
	Logger logger = Logger.getLogger(this.getClass().getName());

	private SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager.getInstance();
	private SearchEngineLoader searchEngineLoader = SearchEngineLoader.getInstance();
	/**
	 * Single shared handler returned by getInstance, created on the first call.
	 */
	private static RequestHandler handler = null;
	private Configuration configuration = Configuration.getInstance();
	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();
	private TimeBasedIdGenerator idGenerator = TimeBasedIdGenerator.getInstance();

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		String startDateStrLong = null;
		String endDateStrLong = null;
		String startDateStr = null;
		String endDateStr = null;
		
		//the chart data index to use for the drilldown.
		int chartDataIndex = 0;
		// Count of the request being rebuilt; the old entries come from the count before it.
		int requestCount = state.getLastRequestCount();

		startDateStrLong = req.getParameter("startDateMillis");
		endDateStrLong = req.getParameter("endDateMillis");

		String chartDataIndexStr = req.getParameter("chartDataIndex");

		// The client may send the text "null" instead of leaving the parameter out; both give -1,
		// meaning no chart was picked, so dateDelta stays 0 below.
		if (chartDataIndexStr != null && !chartDataIndexStr.equals("null")) {
			chartDataIndex = Integer.parseInt(chartDataIndexStr);
		} else {
			chartDataIndex = -1;
		}

		startDateStr = IndexUtil.getFormattedSearchOptionsDateFromMillis(startDateStrLong);
		endDateStr = IndexUtil.getFormattedSearchOptionsDateFromMillis(endDateStrLong);

		ResultDataList<ResultDataAndChartInfoState> currentResultDataAndChartInfoStates = state.getResultDataAndStateList(requestCount);

		// Ensures a list exists for this count, keyed by this URL, before anything is added to it.
		if (currentResultDataAndChartInfoStates == null) {
			state.addNewResultDataAndStateList(requestCount, this.getURL(req));
		}

		this.setRequestAttributes(req, startDateStr, endDateStr, startDateStrLong, endDateStrLong);

		if (!this.configuration.isSearchResultCacheEnabled()) {
			long startDate = 0;
			long endDate = 0;

			// A missing millis parameter leaves its bound at 0.
			if (startDateStrLong != null) {
				startDate = Long.valueOf(startDateStrLong);
			}
			if (endDateStrLong != null) {
				endDate = Long.valueOf(endDateStrLong);
			}

			int previousRequestCount = 0;

			// With a count of 0 the previous count is also 0, so the old and new entries share one
			// list.
			if (requestCount > 0) {
				previousRequestCount = requestCount - 1;
			}
			int requestCountToUse = requestCount;

			List<SearchInstanceInfo> searchInsanceInfos = null;

			// Both branches read the old entries from the previous count; they differ only in
			// whether the stored URL is checked and updated.
			if (currentResultDataAndChartInfoStates == null) {
				requestCountToUse = previousRequestCount;
			} else {
				// The same URL as the one stored for this count means this drilldown was already
				// built, so the existing results are reused.
				if (this.getURL(req).equals(currentResultDataAndChartInfoStates.getURL())) {
					this.forwardToSuccessURL(req, res);
					return;
				}

				requestCountToUse = previousRequestCount;
				currentResultDataAndChartInfoStates.setURL(this.getURL(req));
			}

			searchInsanceInfos = this.getSearchQueries(state, requestCountToUse);

			long dateDelta = 0;

			// requestCountToUse equals previousRequestCount here, so the bounds check and the get
			// read the same list.
			if (chartDataIndex >= 0 && state.getResultDataAndStateList(previousRequestCount).size() > chartDataIndex) {
				ResultDataAndChartInfoState resultDataAndChartInfoState = state.getResultDataAndStateList(requestCountToUse).get(chartDataIndex);

				if (resultDataAndChartInfoState != null) {
					MergedChartData selectedResultData = resultDataAndChartInfoState.getChartData();
					// The gap between the picked chart's start and the new start, made positive;
					// it shifts queries whose range does not contain the new one.
					dateDelta = selectedResultData.getStartDate() - startDate;

					if (dateDelta < 0) {
						dateDelta *= -1;
					}
				}
			}

			List<MergedChartData> resultDataList = this.reDoSearchesforNewTimeRange(state, searchInsanceInfos, startDate, endDate, dateDelta, req);
			// The copy is taken before the clear, because with a count of 0 the old and new
			// entries are in the same list and the clear would lose them.
			List<ResultDataAndChartInfoState> resultDataStateCopy = new ArrayList<ResultDataAndChartInfoState>(state.getResultDataAndStateList(requestCountToUse));

			state.clearResultDataAndStateListCache(requestCount);

			Iterator<ResultDataAndChartInfoState> iterator = resultDataStateCopy.iterator();
			// Nulls are dropped so that positions in the copy match the running index used below.
			while (iterator.hasNext()) {
				ResultDataAndChartInfoState resultDataAndChartInfoState = iterator.next();

				if (resultDataAndChartInfoState == null) {
					iterator.remove();
				}
			}

			int resultDataChartInfoStateIndex = 0;
			int queryIndex = 0;

			// reDoSearchesforNewTimeRange gives one result per search instance with a query, in
			// order, so queryIndex matches searchInsanceInfos. resultDataChartInfoStateIndex runs
			// across all queries: query A with no fields takes position 0 as frequency, then query
			// B with two fields takes positions 1 and 2 as field numbers 1 and 2.
			for (Iterator<MergedChartData> iterator1 = resultDataList.iterator(); iterator1.hasNext(); queryIndex++) {
				MergedChartData resultData = iterator1.next();

				SearchInstanceInfo sii = searchInsanceInfos.get(queryIndex);
				SearchQuery query = sii.getSearchQuery();

				// A query with no parsed fields gets one frequency entry with data number 0;
				// otherwise each field gets one entry, numbered from 1.
				if (query.getParsedObj().getParsedFields().size() == 0) {
					this.setResultDataAndChartInfoState(state, requestCount, sii, resultDataStateCopy, resultDataChartInfoStateIndex, resultData, 0, "frequency", "Frequency");
					resultDataChartInfoStateIndex++;
				}

				List<ParsedField> parsedFields = query.getParsedObj().getParsedFields();
				int fieldNumber = 1;

				for (Iterator<ParsedField> iterator2 = parsedFields.iterator(); iterator2.hasNext(); resultDataChartInfoStateIndex++) {
					ParsedField parsedField = iterator2.next();

					this.setResultDataAndChartInfoState(state, requestCount, sii, resultDataStateCopy, resultDataChartInfoStateIndex, resultData, fieldNumber, parsedField.getName(), parsedField.getDisplayName());
					fieldNumber++;
				}

			}

		}

		this.forwardToSuccessURL(req, res);
	}

	/**
	 * The copy must hold an entry at index, in the same order as the entries being rebuilt, since
	 * carried-over settings are taken by position.
	 */
	public void setResultDataAndChartInfoState(SearchUserState state, int requestCount, SearchInstanceInfo sii, List<ResultDataAndChartInfoState> resultDataStateCopy, int index, MergedChartData resultData, int dataNumber, String fieldName, String fieldDisplayname) {
		// The chart id is built from the new search instance id and the data number.
		MergedChartDataJson chartDataJson = IndexUtil.getMergedChartDataJson(resultData, dataNumber, IndexUtil.getChartInfoId(sii.getSearchInstanceId(), dataNumber));
		SearchQuery searchQuery = sii.getSearchQuery();
		IndexUtil.setChartDataNodeJsonLabel(searchQuery.getxAxisDataType(), chartDataJson);
		chartDataJson.setFieldName(fieldName);
		chartDataJson.setFieldDisplayName(fieldDisplayname);
		ResultDataAndChartInfoState resultDataAndState = new ResultDataAndChartInfoState(chartDataJson.getId());
		resultDataAndState.setChartData(resultData);
		resultDataAndState.setSearchQuery(searchQuery);
		resultDataAndState.setSearchInstanceId(sii.getSearchInstanceId());
		resultDataAndState.setChartDataJson(chartDataJson);


		// The entry is added under the new request count before carried-over settings are applied
		// to it.
		state.addResultDataAndState(resultDataAndState, requestCount);

		ResultDataAndChartInfoState previousChartInfoState = resultDataStateCopy.get(index);
		String previousColorIndex = null;

		// The old entry's field number replaces the one from the new JSON in the chart info id,
		// and its color index and hidden flag carry over, so a redrawn chart keeps its look. A
		// missing hidden flag becomes "false".
		if (previousChartInfoState != null) {
			MergedChartDataJson previousChartDataJson = previousChartInfoState.getChartDataJson();
			previousColorIndex = previousChartInfoState.getChartInfoStateHolder().getMetaData("RESULT_DATA_COLOR_INDEX");
			resultDataAndState.setChartInfoId(IndexUtil.getChartInfoId(sii.getSearchInstanceId(), previousChartDataJson.getFieldNumber()));
			resultDataAndState.setFieldNumber(previousChartDataJson.getFieldNumber());
			resultDataAndState.getChartInfoStateHolder().addMetaData("RESULT_DATA_COLOR_INDEX", previousColorIndex);
			String previousHiddenState = previousChartInfoState.getChartInfoStateHolder().getMetaData("hidden");
			if (previousHiddenState == null) {
				previousHiddenState = "false";
			}
			resultDataAndState.getChartInfoStateHolder().addMetaData("hidden", previousHiddenState);
		}

		state.setResultDataAndStateIndex(resultDataAndState, requestCount);
	}

	/**
	 * The query string is appended with no "?" between it and the URL, and a missing one appends
	 * the text "null"; the value serves only as a key for spotting repeated requests.
	 */
	public String getURL(HttpServletRequest req) {
		return req.getRequestURL().append(req.getQueryString()).toString();
	}

	private void setRequestAttributes(HttpServletRequest req, String startDateStr, String endDateStr, String startDateStrLong, String endDateStrLong) {
		req.setAttribute("optionsStartDate", startDateStr);
		req.setAttribute("optionsEndDate", endDateStr);
		req.setAttribute("optionsStartDateInMillis", startDateStrLong);
		req.setAttribute("optionsEndDateInMillis", endDateStrLong);
	}

	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new DrilldownSearchRequestHandler();
		}

		return handler;
	}

	/**
	 * Each query's range is changed in place before its search runs. A query with no index record
	 * still adds an empty MergedChartData, so the results stay aligned with the instances; a null
	 * query adds nothing.
	 */
	private List<MergedChartData> reDoSearchesforNewTimeRange(SearchUserState state, List<SearchInstanceInfo> searchInsanceInfos, long startDate, long endDate, long dateDelta, HttpServletRequest req) {
		List<MergedChartData> resultDataList = new ArrayList<MergedChartData>();

		for (Iterator<SearchInstanceInfo> iterator = searchInsanceInfos.iterator(); iterator.hasNext();) {
		
		SearchInstanceInfo sii = iterator.next();

		SearchQuery searchQuery = sii.getSearchQuery();

		if (searchQuery != null) {
			MergedChartData chartData = null;

			// A query covering 1000 to 5000 asked for 2000 to 3000 strictly contains it, so it is
			// set to 2000 to 3000. Asked for 500 to 3000 with dateDelta 300, it does not, so its
			// start becomes 1300 and its end 1300 + 2500 = 3800, keeping the requested length.
			if (this.isNewDateWithinQuery(startDate, endDate, searchQuery)) {
				searchQuery.setStartDateMillis(startDate);
				searchQuery.setEndDateMillis(endDate);
			} else {
				long newStartDate = searchQuery.getStartDateMillis() + dateDelta;
				searchQuery.setStartDateMillis(newStartDate);
				long newEndDate = newStartDate + (endDate - startDate);
				searchQuery.setEndDateMillis(newEndDate);
			}

			SearchIndexJson searchIndexJson = searchIndexManagerClient.getSearchIndex(searchQuery.getIndexId(), req, true);

			if (searchIndexJson != null) {
				  String organizationId = searchIndexJson.getOrganizationId();
				  OrganizationJson searchIndexOrganization = null;
				  
				  try {
					  // A failure here is only printed, leaving searchIndexOrganization null.
					  UserNodeGetOrganizationResponseJson organizationResponse = UserNodeServiceClient.getOrganization(organizationId, true);
					  searchIndexOrganization = organizationResponse.getOrganizationJson();
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
				  
				// The engine provider is picked from the organization that owns the query's index.
				SearchEngineProvider searchEngineProvider = this.searchEngineLoader.getSearchEngineProvider(searchIndexOrganization.getId(), searchIndexOrganization.getSearchEnginesForOrganization());
				List<SearchQueryTrail> trail = new ArrayList<SearchQueryTrail>();

				// trail collects each step of the search and is written out once the search
				// returns.
				chartData = this.searchEngineClientManager.doSearch(searchQuery, searchEngineProvider, sii.getSearchInstanceId(), trail);
				IndexUtil.outputSearchTrail(trail);
			} else {
				log.warn("SearchIndexJson null for:" + searchQuery.getIndexId());
				chartData = new MergedChartData();
			}

			resultDataList.add(chartData);
		}
		}
		return resultDataList;
	}

	/**
	 * True only when the query's range strictly contains the new one on both ends; equal bounds
	 * count as not contained.
	 */
	private boolean isNewDateWithinQuery(long startDate, long endDate, SearchQuery searchQuery) {
		if (searchQuery.getStartDateMillis() < startDate && searchQuery.getEndDateMillis() > endDate) {
			return true;
		}
		return false;
	}

	/**
	 * Several entries for one request can hold the same query, one per field, so equal queries are
	 * merged and each is searched once. Each one kept is cloned and given an id prefixed "drill_".
	 * Entries that are null or have no chart data are skipped, and a failed clone is printed and
	 * dropped.
	 */
	private List<SearchInstanceInfo> getSearchQueries(SearchUserState state, int requestCount) {
		List<SearchInstanceInfo> searchInstanceInfoList = new ArrayList<SearchInstanceInfo>();
		List<ResultDataAndChartInfoState> resultDataAndStateList = state.getResultDataAndStateList(requestCount);
		Iterator<ResultDataAndChartInfoState> iterator = resultDataAndStateList.iterator();

		while (iterator.hasNext()) {
			ResultDataAndChartInfoState resultDataAndChartInfoState = iterator.next();

			if (resultDataAndChartInfoState != null) {
				MergedChartData resultData = resultDataAndChartInfoState.getChartData();

				if (resultData != null) {

					try {
						if (!this.containsQuery(searchInstanceInfoList, resultDataAndChartInfoState.getSearchQuery())) {
							String searchInstanceId = idGenerator.getNextId("SearchQuery");
							searchInstanceId = "drill_" + searchInstanceId;
							SearchInstanceInfo sii = new SearchInstanceInfo((SearchQuery)resultDataAndChartInfoState.getSearchQuery().clone(), searchInstanceId);
							searchInstanceInfoList.add(sii);
						}
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

				}
			}
		}

		return searchInstanceInfoList;

	}

	/**
	 * Linear scan comparing queries with equals; stops at the first match.
	 */
	private boolean containsQuery(List<SearchInstanceInfo> searchInstanceInfoList, SearchQuery searchQuery) {
		Iterator iterator = searchInstanceInfoList.iterator();

		do {
			if (!iterator.hasNext()) {
				break;
			}

			SearchInstanceInfo searchInstanceInfo = (SearchInstanceInfo)iterator.next();
			if (searchInstanceInfo.getSearchQuery().equals(searchQuery)) {
				return true;
			}

		} while (true);

		return false;
	}

}
