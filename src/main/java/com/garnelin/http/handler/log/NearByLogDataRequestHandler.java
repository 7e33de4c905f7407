/*
 * Serves a request for the log lines just before or after a chosen log line. It decrypts the
 * chosen line's identifier and looks the line up in the session's page cache. It then clones the
 * chart's query, narrows it to a time window and to data-source constraints, and runs a shard
 * search. Up to four searches are made, widening the window after each one whose filtered result
 * is empty. The hits are wrapped as nearby page units, merged into a per-chart cache sorted by
 * date and line number, and written back as JSON. FROMDC requests also record the chosen data
 * sources per index in the user state, and getNearBySearchDataSourceState later reads that record
 * to mark which sources are selected.
 */
package com.garnelin.http.handler.log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.input.SearchConstraint;
import com.garnelin.data.input.SearchConstraintType;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.ResultDataUnit;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.search.parser.ParsedSearchString;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchQueryTrail;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.NearBySearchState;
import com.garnelin.http.NearbySearchDataSourceState;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.handler.ResultDataUnitForPageExtraInfo;
import com.garnelin.http.log.ChartInfoNearByLogHolderCacheKey;
import com.garnelin.http.log.NearByLogHolderCache;
import com.garnelin.http.log.NearbyLogDataHolder;
import com.garnelin.http.log.NearbyResultsType;
import com.garnelin.http.log.ResultDataUnitCacheKey;
import com.garnelin.http.user.node.json.DataSourceInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Handles nearby log data requests from the user.
 * 
 * 
 */
public class NearByLogDataRequestHandler extends RequestHandler {

	private Gson gson = null;

	SearchEngineClientManager clientManager = SearchEngineClientManager
			.getInstance();
	private SearchEngineLoader searchEngineLoader = SearchEngineLoader
			.getInstance();
	private Configuration configuration = Configuration.getInstance();
	
	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient
			.getInstance();

	private NearByLogHolderCache nearbyLogDataCache = NearByLogHolderCache
			.getInstance();

	Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Default cap on the number of nearby lines returned; the numResults parameter overrides it
	 * per request.
	 */
	private long numberOfNearbyResultsToFetch = configuration
			.getNumberOfNearByResultsToFetchCount();

	private TimeBasedIdGenerator idGenerator = TimeBasedIdGenerator
			.getInstance();
	/**
	 * Shared instance, created on the first call to getInstance.
	 */
	private static NearByLogDataRequestHandler handler;

	public NearByLogDataRequestHandler() {
		gson = new GsonBuilder().create();
	}

	/**
	 * Failures inside the main try block, including a missing parameter that is dereferenced
	 * there, become an error response; in both cases a JSON body is written at the end.
	 */
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {

		NearbyLogDataResponse response = new NearbyLogDataResponse();
		String chartInfoId = req.getParameter("chartInfoId");
		String parentLogDataIdentifier = req.getParameter("logDataIdentifier");

		try {
			parentLogDataIdentifier = URLDecoder.decode(
					parentLogDataIdentifier, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		String beforeOrAfter = req.getParameter("beforeOrAfter");
		String intervalInSeconds = req.getParameter("intervalInSeconds");

		String nearByLogType = req.getParameter("nearByLogType");
		String numResultsToFetch = req.getParameter("numResults");
		
		String dataSourceIds = req.getParameter("dataSourceIds");//coma separated

		// Window width defaults to 30 seconds; for example, intervalInSeconds=45 gives 45000 ms.
		long intervalInMilliseconds = 30000L; // default if not passed
		if (intervalInSeconds != null) {
			intervalInMilliseconds = Integer.parseInt(intervalInSeconds) * 1000;
		}

		try {
			String decryptedLogDataIdentifier = EncryptUtil
					.decrypt(parentLogDataIdentifier);
			// The key pairs the decrypted identifier with the session id, so only lines cached for
			// this same session are found.
			ResultDataUnitCacheKey key = new ResultDataUnitCacheKey(
					decryptedLogDataIdentifier, req.getSession().getId());
			ResultDataUnitForPage rdupParent = (ResultDataUnitForPage) state
					.getResultDataUnitForPageCache().get(key);
			if (rdupParent != null) {

				ResultDataAndChartInfoState rdc = IndexUtil
						.getResultDataAndChartInfoState(state, chartInfoId);

				List<String> dataSourceIdList = new ArrayList<String>();
				
				// For FROMDC the ids are split on commas and the whitespace around them is
				// dropped, so "a , b" gives [a, b]. An empty parameter leaves the list empty, and
				// then no data-source constraint is added below; every other type restricts the
				// search to the parent's own data source.
				if(nearByLogType.equals(NearbyResultsType.FROMDC.name())){
					response.setType(NearbyResultsType.FROMDC);
					
					if(!StringUtils.isEmpty(dataSourceIds))
							dataSourceIdList = Arrays.asList(dataSourceIds.split("\\s*,\\s*")); 
					
					maintainNearBySearchState(state, rdc, dataSourceIdList);
					
				}else{ //FROMDS or default
					response.setType(NearbyResultsType.FROMDS);
					dataSourceIdList.add(rdupParent.getDataSourceId());
				}
				

				// The narrowing below is applied to this clone rather than to the query stored for
				// the chart.
				SearchQuery nearByLogSearchQuery = (SearchQuery) rdc
						.getSearchQuery().clone();

				long numResults = numberOfNearbyResultsToFetch;
				if (numResultsToFetch != null) {
					numResults = Long.parseLong(numResultsToFetch);
				}
				
				
				// Each search asks for up to 1000 entries, whatever numResults is;
				// filterNearByResults trims the list to numResults afterwards.
				nearByLogSearchQuery.setNumLogEntries(1000L);
			
				// Worked example with the parent at 100000 ms and a 30000 ms interval. For
				// "before" the range is 70000 to 100001, and the extra millisecond keeps entries
				// that share the parent's time in range. Any other value of beforeOrAfter is
				// treated as "after" and gives 100000 to 130000.
				if (beforeOrAfter.equals("before")) {
					nearByLogSearchQuery
							.setEndDateMillis(rdupParent.getDateInMillis() + 1);
					// need to go back interval in milliseconds
					nearByLogSearchQuery.setStartDateMillis(rdupParent
							.getDateInMillis() - intervalInMilliseconds);
					nearByLogSearchQuery.setReverseOrder(true);
				} else {
					nearByLogSearchQuery
							.setEndDateMillis(rdupParent.getDateInMillis()
									+ intervalInMilliseconds);
					nearByLogSearchQuery.setStartDateMillis(rdupParent
							.getDateInMillis());
					nearByLogSearchQuery.setReverseOrder(false);
				}
				
				// Drops the keyword and parsed fields of the user's search, so its text does not
				// restrict the nearby lines; constraints on properties other than dsi are kept.
				ParsedSearchString parsedObj = nearByLogSearchQuery.getParsedObj();
				parsedObj.setKeyword("");
				parsedObj.setOriginalSearchString("");
				parsedObj.getParsedFields().clear();
				// Any dsi constraints already present are removed before one STREQUALS constraint
				// is added per wanted data source, so the chart's data-source filter does not
				// combine with the new one.
				removeAllDSConstraints(nearByLogSearchQuery);
				
				for (String dataSourceId : dataSourceIdList) {
					addDataSourceConstraint(nearByLogSearchQuery, dataSourceId);
				}
				

				// The index's organization decides which search engines the shard search runs on.
				OrganizationJson indexOrgJson = searchIndexManagerClient
						.getOrganizationJsonForIndex(req,
								nearByLogSearchQuery.getIndexId(), true);
				SearchEngineProvider searchEngineProvider = searchEngineLoader
						.getSearchEngineProvider(indexOrgJson.getId(),
								indexOrgJson.getSearchEnginesForOrganization());
				
				
				// A synchronous search is requested, with the log content filled in and truncated
				// to the configured number of characters.
				nearByLogSearchQuery.setPopuateLogData(true);
				nearByLogSearchQuery.setPopuateLogDataContent(true);
				nearByLogSearchQuery.setDoSynchronousSearch(true);
				nearByLogSearchQuery
						.setTruncateResultDataCharNum(configuration
								.getNumberOfLogDataCharactersToFetch());

				log.info("Fetching nearby results:" + nearByLogSearchQuery);
				
				// Index metadata used after the loop to build the page units.
				SearchIndexJson searchIndexJson = DataConversionUtil.getSearchIndexFromOrg(indexOrgJson, nearByLogSearchQuery.getIndexId());
				
				MergedChartData chartDataNearbySearch = null;
				int multiplier = 1;
				List<ResultDataUnit> filteredNearByResults = null;
				// Trace for "before" with a 30000 ms interval. The first search starts at
				// parent-30000, and when it comes back empty the start moves back by 30000 to
				// parent-60000. From the second empty search on, the start moves back by 300000
				// each time, giving parent-360000 and then parent-660000. The window widened after
				// the fourth search is never used.
				for (int n = 0; n < 4; n++) {// try four times, widening the
												// time range after each empty
												// result
					String searchInstanceId = idGenerator
							.getNextId("SearchQuery");
					searchInstanceId = "nearBy_" + searchInstanceId;

					List<SearchQueryTrail> trail = new ArrayList<SearchQueryTrail>();
					log.info("Nearby search  number:" + n);
					chartDataNearbySearch = clientManager
							.doParallelSearchOfShards(nearByLogSearchQuery,
									searchEngineProvider, 800L,
									searchInstanceId, trail);
					

					// Only entries strictly on the requested side of the parent are counted, so a
					// search that returns just the parent line still counts as empty.
					filteredNearByResults = filterNearByResults(
							chartDataNearbySearch.getResultDataUnitList(),
							rdupParent, beforeOrAfter, numResults);
					if (filteredNearByResults.size() > 0)
						break;

					// The multiplier stays 1 after the first empty search and is 10 from the
					// second on.
					if (n > 0) {
						multiplier = 10;
					}

					if (beforeOrAfter.equals("before")) {
						// move back the search startdate here

						nearByLogSearchQuery.setStartDateMillis(nearByLogSearchQuery.getStartDateMillis() - intervalInMilliseconds * multiplier);
					} else {
						// move forward the search end date
						nearByLogSearchQuery.setEndDateMillis(nearByLogSearchQuery.getEndDateMillis() + intervalInMilliseconds * multiplier);
					}
				}
				// finally pick the results

				List<ResultDataUnitForPage> resultDataUnitForPageList = LogDataRequestHandler
						.getResultDataUnitForPage(filteredNearByResults,searchIndexJson, state, req);
				// If all four searches come back empty, an empty list flows through here and the
				// response carries no units; it is not marked as an error.
				List<ResultDataUnitForPageExtraInfo> resultDataUnitForPageExtraInfoList = getResultDataUnitForPageExtraInfo(
						resultDataUnitForPageList, nearByLogType);
				log.info("Found :" + resultDataUnitForPageExtraInfoList.size()+" nearby results.");
				// Results are cached under the response type name, so switching between FROMDS and
				// FROMDC for a chart resets the cached list.
				storeNearByResults(chartInfoId, beforeOrAfter,
						resultDataUnitForPageExtraInfoList, response.getType().name());
				IndexUtil
						.replaceNewLineWithBR(resultDataUnitForPageExtraInfoList);

				response.setResultDataUnits(resultDataUnitForPageExtraInfoList);
			} else {
				response.setError(true);
				response.setErrorMessage("Could not get data with specified id");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			response.setError(true);
			response.setErrorMessage("Error getting neary by data.");

		}
		
		// The response type is only set on the success path, so error responses carry a null type.
		String json = gson.toJson(response);
		log.debug(json); 
		res.setContentType("javascript/json");

		try {
			res.getWriter().write(json);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Replaces the recorded data-source selection for the query's index, creating the record on
	 * first use; an empty list leaves the index with no selection.
	 */
	private void maintainNearBySearchState(SearchUserState state,
			ResultDataAndChartInfoState rdc, List<String> dataSourceIdList) {
		NearBySearchState nearBySearchState = state
				.getDataCollectionToNearBySearchStateMap().get(
						rdc.getSearchQuery().getIndexId());
		if (nearBySearchState != null) {
			nearBySearchState.getDataSourcesSelected().clear();
		} else {
			nearBySearchState = new NearBySearchState();
			state.getDataCollectionToNearBySearchStateMap().put(
					rdc.getSearchQuery().getIndexId(), nearBySearchState);
		}
		nearBySearchState.getDataSourcesSelected().addAll(dataSourceIdList);
		
	}

	private void addDataSourceConstraint(SearchQuery nearByLogSearchQuery,
			String dataSourceId) {
		SearchConstraint constraint = new SearchConstraint(SearchConstraintType.STREQUALS, null, null, dataSourceId, "dsi");
		nearByLogSearchQuery.getConstraints().add(constraint);
		
	}

	/**
	 * Removal goes through the iterator, because removing from the list while looping over it
	 * would throw ConcurrentModificationException.
	 */
	private void removeAllDSConstraints(SearchQuery nearByLogSearchQuery) {
		List<SearchConstraint> constraints = nearByLogSearchQuery.getConstraints();
		
		for (Iterator<SearchConstraint> iterator = constraints.iterator(); iterator
		.hasNext();) {
			SearchConstraint searchConstraint = (SearchConstraint) iterator
					.next();
			if(searchConstraint.getPropertyName().equals("dsi"))
				iterator.remove();
		}
		
		
	}

	private List<ResultDataUnit> filterNearByResults(
			List<ResultDataUnit> resultDataUnitList,
			ResultDataUnitForPage rdupParent, String beforeOrAfter,
			long numResults) {

		List<ResultDataUnit> nearByResults = new ArrayList<ResultDataUnit>();

		if (beforeOrAfter.equals("before")) {
			int numEntriesAdded = 0;
			for (ResultDataUnit resultDataUnit : resultDataUnitList) {
				if (resultDataUnit.getDateInMillis() < rdupParent
						.getDateInMillis()) {
					nearByResults.add(resultDataUnit);
					numEntriesAdded++;
				} else if (resultDataUnit.getDateInMillis() == rdupParent
						.getDateInMillis()) {
					// same timestamp: keep only lines before the parent line
					if (resultDataUnit.getDataLineNumber() < rdupParent
							.getDataLineNumber()) {
						nearByResults.add(resultDataUnit);
						numEntriesAdded++;
					}
				} else { // end reached
					break;
				}
				
				// The cap is checked after every entry, including skipped ones; a numResults of
				// zero or less therefore still lets the first qualifying entry through.
				if(numEntriesAdded >= numResults){
					break;
				}
			}

		} else { // after
			int numEntriesAdded = 0;
			for (ResultDataUnit resultDataUnit : resultDataUnitList) {
				if (resultDataUnit.getDateInMillis() > rdupParent
						.getDateInMillis()) {
					nearByResults.add(resultDataUnit);
					numEntriesAdded++;
				} else if (resultDataUnit.getDateInMillis() == rdupParent
						.getDateInMillis()) {
					// same timestamp: keep only lines after the parent line
					if (resultDataUnit.getDataLineNumber() > rdupParent
							.getDataLineNumber()) {
						nearByResults.add(resultDataUnit);
						numEntriesAdded++;
					}
				} else { // end reached
					break;
				}
				
				
				if(numEntriesAdded >= numResults){
					break;
				}

			}

		}
		return nearByResults;
	}

	/**
	 * Wraps each unit, flags it as a nearby result, and then lets LogDataRequestHandler assign
	 * data-source icon numbers across the whole list.
	 */
	private List<ResultDataUnitForPageExtraInfo> getResultDataUnitForPageExtraInfo(
			List<ResultDataUnitForPage> resultDataUnitForPageList,
			String nearByLogType) {

		List<ResultDataUnitForPageExtraInfo> extraList = new ArrayList<ResultDataUnitForPageExtraInfo>();
		for (ResultDataUnitForPage resultDataUnitForPage : resultDataUnitForPageList) {
			ResultDataUnitForPageExtraInfo ei = new ResultDataUnitForPageExtraInfo(
					resultDataUnitForPage);
			ei.setNearByResult(true);
			extraList.add(ei);
		}

		LogDataRequestHandler.assignIconNumberToDataSource(extraList);
		return extraList;
	}

	/**
	 * Store the nearby results in the cache.
	 * 
	 * @param chartInfoId
	 * @param beforeOrAfter
	 * @param resultDataUnitForPageList
	 * @param nearByLogType
	 */
	private void storeNearByResults(String chartInfoId, String beforeOrAfter,
			List<ResultDataUnitForPageExtraInfo> resultDataUnitForPageList,
			String nearByLogType) {
		// One holder is kept per chartInfoId and is created on first use; the list it returns is
		// changed in place.
		ChartInfoNearByLogHolderCacheKey nearByLogKey = new ChartInfoNearByLogHolderCacheKey(
				chartInfoId);
		NearbyLogDataHolder holder = (NearbyLogDataHolder) nearbyLogDataCache.get(nearByLogKey);
		if (holder == null) {
			holder = new NearbyLogDataHolder();
			nearbyLogDataCache.put(nearByLogKey, holder);
		}

		List<ResultDataUnitForPage> nearByResults = null;
		nearByResults = holder.getNearByResults();

		// A change of result type since the last call discards the earlier results, so FROMDS and
		// FROMDC lines are never mixed.
		if (holder.getType() != null) {
			if (!holder.getType().name().equals(nearByLogType)) {
				nearByResults.clear();
			}
		}
		holder.setType(NearbyResultsType.valueOf(nearByLogType));

		// The size check runs before the new batch is added, so the list can pass 4000 by up to
		// one batch before it is cleared on a later call.
		if (nearByResults.size() > 4000) {
			nearByResults.clear();
			log.warn("More than 4000 nearby results, clearing nearByResult list before adding new results.");
		}

		// Duplicates are detected with contains, which relies on equals of ResultDataUnitForPage;
		// lines fetched again by an overlapping window are stored once.
		for (Iterator<ResultDataUnitForPageExtraInfo> iterator = resultDataUnitForPageList
				.iterator(); iterator.hasNext();) {
			ResultDataUnitForPageExtraInfo resultDataUnitForPageExtraInfo = (ResultDataUnitForPageExtraInfo) iterator
					.next();
			if (!nearByResults.contains(resultDataUnitForPageExtraInfo
					.getResultData())) {
				nearByResults.add(resultDataUnitForPageExtraInfo
						.getResultData());
			}
		}

		// Re-sorting after every merge keeps the cached lines in time order, whether they came
		// from a before or an after request.
		Collections.sort(nearByResults, SortByDateAndLineNumberComparator.INSTANCE);


	}

	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new NearByLogDataRequestHandler();
		}
		return handler;
	}

	/**
	 * Get the nearby searchDataSource selected state for the given chart info
	 * id and the dataCollection selected.
	 * 
	 * @param chartInfoId
	 * @param request
	 * @return
	 */
	public static List<NearbySearchDataSourceState> getNearBySearchDataSourceState(
			String chartInfoId, HttpServletRequest request) {
		// Lists every data source of the chart's index, marking as selected the ones last chosen
		// through a FROMDC request for that index; without a recorded selection, all are
		// unselected.
		List<NearbySearchDataSourceState> nearBySearchList = new ArrayList<NearbySearchDataSourceState>();
		SearchUserState searchUserState = IndexUtil.getSearchUserState(request);
		ResultDataAndChartInfoState rdc = IndexUtil
				.getResultDataAndChartInfoState(searchUserState, chartInfoId);

		String dataCollectionId = rdc.getSearchQuery().getIndexId();
		NearBySearchState nearBySearchState = searchUserState
				.getDataCollectionToNearBySearchStateMap().get(
						dataCollectionId);

		List<String> dataSourcesSelected = null;
		if (nearBySearchState != null) {
			dataSourcesSelected = nearBySearchState.getDataSourcesSelected();
		}

		SearchIndexJson searchIndex = SearchIndexManagerClient.getInstance()
				.getSearchIndex(dataCollectionId, request, true);

		List<DataSourceInfoJson> dataSourceInfoList = searchIndex
				.getDataSourceInfoList();
		for (Iterator<DataSourceInfoJson> iterator = dataSourceInfoList
				.iterator(); iterator.hasNext();) {
			DataSourceInfoJson dataSourceInfoJson = iterator.next();
			NearbySearchDataSourceState nearBySearchDSState = new NearbySearchDataSourceState(
					dataSourceInfoJson.getId(), false,
					dataSourceInfoJson.getName());
			if (dataSourcesSelected != null) {
				if (dataSourcesSelected.contains(dataSourceInfoJson.getId())) {
					nearBySearchDSState.setSelected(true);
				}
			}
			nearBySearchList.add(nearBySearchDSState);
		}

		return nearBySearchList;
	}

}
