/*
 * Answers a request for the search-range options of one data collection and writes them as a JSON
 * response holding the collection's id, name, entry count, current and original number range, and
 * a list of predefined search ranges. Per-collection state is cached in the user's
 * SearchOptionsState, keyed by data collection id. On the first request the state is built from
 * the index's search engine info and stored. Later requests refresh the original bounds, name and
 * entry count, and reset the current range only when reload is "true". Failures are reported
 * through the response's error flag and message, and the response is always written.
 */
package com.garnelin.data.searchoptions.http;

import com.google.gson.Gson;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchIndexInfo;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.ResultDataList;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SearchOptionsStateRequestHandler2 extends RequestHandler {

	Logger log = Logger.getLogger(getClass().getName());

	private SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager
			.getInstance();

	private SearchEngineLoader searchEngineLoader = SearchEngineLoader
			.getInstance();

	private Configuration configuration = Configuration.getInstance();

	private Gson gson = new Gson();

	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient
			.getInstance();

	/**
	 * Holds the one instance created in the static block below; getInstance returns it.
	 */
	private static RequestHandler handler = null;

	static {
		handler = new SearchOptionsStateRequestHandler2();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {

		SearchOptionsDataCollectionStateResponse response = new SearchOptionsDataCollectionStateResponse();

		OrganizationJson currentOrganization = UserManagerClient
				.getCurrentOrganization(req, true);

		// Without a current organization no lookup is attempted, and only the deleted-organization
		// error is returned.
		if (currentOrganization != null) {

			try {

				String dataCollectionId = req.getParameter("dataCollectionId");

				String reloadStr = req.getParameter("reload");

				boolean reload = false;

				// Only the exact string "true" turns reload on, so "TRUE", an empty value or a
				// missing parameter all leave it false.
				if (reloadStr != null && reloadStr.equals("true")) {
					reload = true;
				}

				SearchOptionsState searchOptionsState = state
						.getSearchOptionsState();

				SearchOptionsDataCollectionState searchOptionsDCState = searchOptionsState
						.getSearchOptionsDataCollectionStateForIndex(dataCollectionId);

				// A null result means this user state has no cached entry for the id yet.
				if (searchOptionsDCState == null) {

					log.info("Creating SearchOptionsDataCollectionState for index:"
							+ dataCollectionId);

					// initialize request state

					SearchIndexJson searchIndex = UserNodeServiceClient
							.getSearchIndex(currentOrganization.getId(),
									dataCollectionId);

					if (searchIndex != null) {
						searchOptionsDCState = initializeSearchOptionsDataCollectionState(
								req, searchOptionsState, dataCollectionId,
								searchIndex);
					}

					// When the index is missing, searchOptionsDCState stays null and the error
					// flag is set, so the response block below, which would clone it, is skipped.
					if (searchIndex == null) {
						// The data collection no longer exists
						response.setError(true);
						response.setMessage("Data collection no longer exists.");
					}

				} else {

					// If this lookup or the rebuild below yields null, the setter calls that
					// follow throw, and the catch block reports "Error getting data."
					SearchIndexJson searchIndex = UserNodeServiceClient
							.getSearchIndex(currentOrganization.getId(),
									dataCollectionId);

					// update request state

					SearchOptionsDataCollectionState searchOptionsDCStateFromIndex = getSearchOptionsDataCollectionStateForIndex(
							searchIndex, req);

					// The original bounds are refreshed on every request so the full range follows
					// new data, while the user's current start and end survive unless reload is
					// set.
					searchOptionsDCState
							.setStartNumberOriginal(searchOptionsDCStateFromIndex
									.getStartNumberOriginal());
					searchOptionsDCState
							.setEndNumberOriginal(searchOptionsDCStateFromIndex
									.getEndNumberOriginal());

					// Reload resets the current range to the index's full range and then narrows
					// it as on first load; unlike initialization, the end is not extended by 1000
					// here.
					if (reload) {
						searchOptionsDCState
								.setStartNumber(searchOptionsDCStateFromIndex
										.getStartNumber());

						searchOptionsDCState
								.setEndNumber(searchOptionsDCStateFromIndex
										.getEndNumber());

						adjustStartNumberIfNeeded(searchOptionsDCState);
					}

					searchOptionsDCState.setName(searchOptionsDCStateFromIndex
							.getName());
					searchOptionsDCState
							.setNumEntries(searchOptionsDCStateFromIndex
									.getNumEntries());

				}

				// Later steps change only the clone, so the chart-based range below never
				// overwrites the cached state.
				if (!response.isError()) {

					// send response

					searchOptionsDCState = searchOptionsDCState.clone();

					// A count of zero or more means an earlier result list exists from which to
					// take the last-used range.
					if (state.getLastRequestCount() >= 0) {
						setDateBasedOnChartInfoDate(state, dataCollectionId,
								searchOptionsDCState);
					}

					SearchOptionsDataCollectionStateJson searchOptionsDataCollectionStateJson = createSearchOptionsDataCollectionStateJson(searchOptionsDCState);

					List<PredefinedSearchRange> preDefinedRanges = IndexUtil
							.initializePredefinedSearchRanges(
									searchOptionsDCState.getxAxisDataType(),
									searchOptionsDCState.getStartNumber(),
									searchOptionsDCState.getEndNumber(),
									searchOptionsDCState
											.getStartNumberOriginal(),
									searchOptionsDCState
											.getEndNumberOriginal());

					// The "All Data" range ends past the original end by an offset of at least
					// 1000. For example, original bounds 10,000 and 70,000 give an interval of
					// 60,000; if its resolution is 500 the offset becomes 1000, so 71,000 is
					// passed as the end and 61,000 as the span.
					if (configuration.isAllowAllDataPredefinedSearchRange()) {

						// create predefined search range for all data if
						// configuration allows
						long endNumberOffset =

						IndexUtil.getResolutionForInterval(searchOptionsDCState
								.getEndNumberOriginal()
								- searchOptionsDCState
										.getStartNumberOriginal());

						if (endNumberOffset < 1000) {
							endNumberOffset = 1000;
						}

						PredefinedSearchRange allData = IndexUtil
								.createPredefinedSearchRange("All Data",
										0,
										searchOptionsDCState.getxAxisDataType(),
										searchOptionsDCState
												.getEndNumberOriginal()
												+ endNumberOffset,
										searchOptionsDCState
												.getEndNumberOriginal()
												+ endNumberOffset
												- searchOptionsDCState
														.getStartNumberOriginal(),
										searchOptionsDCState
												.getStartNumberOriginal(),
										searchOptionsDCState
												.getEndNumberOriginal());

						// Index 0 puts "All Data" ahead of the computed ranges.
						preDefinedRanges.add(0, allData);

					}

					searchOptionsDataCollectionStateJson.getSearchRanges()
							.addAll(preDefinedRanges);

					response.setSearchOptionsDataCollectionStateJson(searchOptionsDataCollectionStateJson);
				}

			} catch (Exception e) {
				// Any exception while looking up or building the state yields the same generic
				// message; the stack trace goes to standard error.
				e.printStackTrace();
				response.setError(true);
				response.setMessage("Error getting data.");
			}

		} else {
			// The organization has been deleted
			response.setError(true);
			response.setMessage("Organization associated with the data collection no longer exists.");
		}

		// The response is serialized the same way for success and error outcomes.
		String json = gson.toJson(response);

		log.debug(json);

		res.setContentType("javascript/json");

		try {
			// A failure to write is only logged, and the client receives no body.
			res.getWriter().write(json);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

	}

	/**
	 * Builds the state from the index, extends its end by 1000, stores it in the user's map, then
	 * may narrow its start. The map holds the same object, so the later adjustment is also visible
	 * there. A null from the lookup makes the end-number call throw.
	 */
	public SearchOptionsDataCollectionState initializeSearchOptionsDataCollectionState(
			HttpServletRequest req,
			SearchOptionsState searchOptionsState,
			String dataCollectionId,
			SearchIndexJson searchIndex) {
		SearchOptionsDataCollectionState searchOptionsDCState;
		searchOptionsDCState = getSearchOptionsDataCollectionStateForIndex(
				searchIndex, req);

		// extend the end number by one second
		searchOptionsDCState
				.setEndNumber(searchOptionsDCState.getEndNumber() + 1000);

		searchOptionsState.getIndexToStateMap().put(dataCollectionId,
				searchOptionsDCState);

		log.info("initializing searchOptionsDataCollectionState for:"
				+ dataCollectionId);

		// see if we want to adjust the start number...

		adjustStartNumberIfNeeded(searchOptionsDCState);
		return searchOptionsDCState;
	}

	/**
	 * Copies the list before reversing so the stored result list keeps its order. It walks from
	 * the last element to the first, and the first entry whose query targets this collection
	 * supplies the start and end millis. If none matches, the range is left as it was.
	 */
	private void setDateBasedOnChartInfoDate(SearchUserState state,
			String dataCollectionId,
			SearchOptionsDataCollectionState searchOptionsDCState) {
		// use the last chart info data range for default search range
		ResultDataList<ResultDataAndChartInfoState> resultDataAndStateList = state
				.getResultDataAndStateList(state.getLastRequestCount());

		if (resultDataAndStateList != null
				&& !resultDataAndStateList.isEmpty()) {

			List<ResultDataAndChartInfoState> resultDataListCopy = new ArrayList<ResultDataAndChartInfoState>(
					resultDataAndStateList);

			Collections.reverse(resultDataListCopy);

			for (ResultDataAndChartInfoState resultDataAndChartInfo : resultDataListCopy) {

				// Null entries are skipped; for non-null entries the query and its index id are
				// dereferenced without checks.
				if (resultDataAndChartInfo != null
						&& resultDataAndChartInfo
								.getSearchQuery()
								.getIndexId()
								.equals(dataCollectionId)) {

					searchOptionsDCState
							.setStartNumber(resultDataAndChartInfo
									.getSearchQuery().getStartDateMillis());

					searchOptionsDCState
							.setEndNumber(resultDataAndChartInfo
									.getSearchQuery().getEndDateMillis());

					break;
				}
			}

		}
	}

	/**
	 * Narrows the current range to its last hour, but only when the entry count exceeds the
	 * configured maximum and the range is wider than one hour. For example, with start 0 and end
	 * 10,000,000, start becomes 6,400,000; a range of 3,000,000 is left unchanged.
	 */
	private void adjustStartNumberIfNeeded(
			SearchOptionsDataCollectionState searchOptionsDCState) {

		if (searchOptionsDCState.getNumEntries() > configuration
				.getMaxEntriesInIndexForDefaultSearch()) {

			long oneHourInMillis = 60l * 60l * 1000l;

			if (searchOptionsDCState.getEndNumber()
					- searchOptionsDCState.getStartNumber() > oneHourInMillis) {

				searchOptionsDCState.setStartNumber(searchOptionsDCState
						.getEndNumber() - oneHourInMillis);

				log.info("Adjusting start number for index:"
						+ searchOptionsDCState.getName() + " id:"
						+ searchOptionsDCState.getId());

			}

		}

	}

	/**
	 * Always formats the original bounds. The current range, data type name and input label are
	 * filled in only when both current numbers are non-null, and the raw numbers are copied next
	 * to their display strings.
	 */
	private SearchOptionsDataCollectionStateJson createSearchOptionsDataCollectionStateJson(
			SearchOptionsDataCollectionState searchOptionsDCState) {

		SearchOptionsDataCollectionStateJson searchOptionsDCSJson = new SearchOptionsDataCollectionStateJson();

		XAxisDataType xAxisDataType = searchOptionsDCState.getxAxisDataType();

		Long startNumberLng = searchOptionsDCState.getStartNumber();

		Long endNumberLng = searchOptionsDCState.getEndNumber();

		searchOptionsDCSJson.setId(searchOptionsDCState.getId());

		searchOptionsDCSJson.setName(searchOptionsDCState.getName());

		searchOptionsDCSJson.setNumEntries(searchOptionsDCState.getNumEntries());

		searchOptionsDCSJson
				.setStartNumberOriginal(IndexUtil
						.getLogEntryNumberForDisplay(
								xAxisDataType, searchOptionsDCState
										.getStartNumberOriginal()));

		searchOptionsDCSJson
				.setEndNumberOriginal(IndexUtil.getLogEntryNumberForDisplay(
						xAxisDataType,
						searchOptionsDCState.getEndNumberOriginal()));

		if (startNumberLng != null && endNumberLng != null) {

			searchOptionsDCSJson.setxAxisDataType(xAxisDataType.name());

			String label = IndexUtil.getXAxisDataTypeLabel(xAxisDataType);

			searchOptionsDCSJson.setInputLabel(label);

			String startDateForDisplay = IndexUtil.getLogEntryNumberForDisplay(
					xAxisDataType,

					startNumberLng);

			String endDateForDisplay = IndexUtil.getLogEntryNumberForDisplay(
					xAxisDataType,

					endNumberLng);

			searchOptionsDCSJson.setStartNumber(startDateForDisplay);

			searchOptionsDCSJson.setEndNumber(endDateForDisplay);

			searchOptionsDCSJson.setStartNumberRaw(startNumberLng);
			searchOptionsDCSJson.setEndNumberRaw(endNumberLng);
		}

		return searchOptionsDCSJson;
	}

	/**
	 * Resolves the organization owning the index, builds an engine provider from that
	 * organization's search engines, and delegates to the overload below. It returns null when the
	 * organization is not found or any exception occurs.
	 */
	private SearchOptionsDataCollectionState getSearchOptionsDataCollectionStateForIndex(
			SearchIndexJson searchIndex, HttpServletRequest request) {

		OrganizationJson indexOrganization = searchIndexManagerClient
				.getOrganizationJsonForIndex(request, searchIndex.getId(), false);

		try {

			if (indexOrganization != null) {

				SearchEngineProvider engineProvider = searchEngineLoader
						.getSearchEngineProvider(indexOrganization.getId(),
								indexOrganization
										.getSearchEnginesForOrganization());

				return getSearchOptionsDataCollectionStateForIndex(searchIndex,
						engineProvider);

			} else {
				log.warn("Organization:" + searchIndex.getOrganizationId()
						+ " not found, index:" + searchIndex.getId());
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;

	}

	/**
	 * Sets both the current and the original bounds from the index info's earliest and last
	 * numbers, so a fresh state starts with its current range equal to the full range. The x-axis
	 * type is derived from the index and those two numbers.
	 */
	private SearchOptionsDataCollectionState getSearchOptionsDataCollectionStateForIndex(
			SearchIndexJson searchIndex, SearchEngineProvider engineProvider) {

			SearchIndexInfo searchIndexInfo = searchEngineClientManager
					.getSearchIndexInfo(searchIndex.getIndexNameSpace(),
							searchIndex.getId(), engineProvider);

			SearchOptionsDataCollectionState searchOptionsDataCollectionState = new SearchOptionsDataCollectionState();

			searchOptionsDataCollectionState.setStartNumber(searchIndexInfo
					.getEarliestNumber());

			searchOptionsDataCollectionState
					.setStartNumberOriginal(searchIndexInfo
							.getEarliestNumber());

			searchOptionsDataCollectionState.setId(searchIndex.getId());

			searchOptionsDataCollectionState.setName(searchIndex.getName());

			searchOptionsDataCollectionState.setNumEntries(searchIndexInfo
					.getNumEntries());

			searchOptionsDataCollectionState.setEndNumber(searchIndexInfo
					.getLastNumber());

			searchOptionsDataCollectionState.setEndNumberOriginal(searchIndexInfo
					.getLastNumber());

			XAxisDataType xAxisDataType = IndexUtil.getXAxisDataTypeForIndex(
					searchIndex, null, searchIndexInfo.getEarliestNumber(),
					searchIndexInfo.getLastNumber());

			searchOptionsDataCollectionState.setxAxisDataType(xAxisDataType);

			return searchOptionsDataCollectionState;

	}

	public static RequestHandler getInstance() {
		return handler;
	}

}
