/*
 * Reruns the searches behind the session's current charts whose results are not all populated yet,
 * and writes the new chart data back into the session state; no response body is written.
 * handleRequest picks the result list for the last request count, or one count earlier when that
 * is missing. It gathers one SearchInstanceInfo per distinct search and passes the list to
 * reDoSearches, which returns merged chart data in the same order. setStateForRDCIS then matches
 * each chart entry to its search by instance id and uses that position as the index into the
 * results. This pairing holds only while reDoSearches adds exactly one result per info, in order.
 */
package com.garnelin.http.handler;

import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.search.parser.ParsedField;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchQueryTrail;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.ResultDataList;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RepeatExistingSearchesRequestHandler extends RequestHandler{

	Logger logger = Logger.getLogger(this.getClass().getName());
	private SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager.getInstance();
	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();
	private SearchEngineLoader searchEngineLoader = SearchEngineLoader.getInstance();
	private static RequestHandler handler;

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,	HttpServletResponse res, String action) {
		
		int requestCount = state.getLastRequestCount();
		ResultDataList<ResultDataAndChartInfoState> currentResultDataAndChartInfoStates = state.getResultDataAndStateList(requestCount);
		// With a count of 0 there is no earlier list to try, so the null check below returns
		// instead.
		if (currentResultDataAndChartInfoStates == null && state.getLastRequestCount() > 0){ //Why are we using the previous param
				requestCount--;
				currentResultDataAndChartInfoStates = state.getResultDataAndStateList(requestCount);
				if (currentResultDataAndChartInfoStates == null){
					return;
				}
		}
		
		if (currentResultDataAndChartInfoStates == null){
			return;
		}
		List<SearchInstanceInfo> repeatSearchInfos = new ArrayList<SearchInstanceInfo>();
		List<ResultDataAndChartInfoState> chartInfoStatesInRefreshList = new ArrayList<ResultDataAndChartInfoState>();
		// Stale cache checking is turned off for every repeated query whenever any entry is
		// incomplete. Only incomplete entries are repeated, so each query repeated here gets
		// false.
		boolean checkForStaleCacheEntries = true;
		if (isAnyResultDataIncomplete(currentResultDataAndChartInfoStates)){
			checkForStaleCacheEntries = false; 
		}
		for (Iterator iterator = currentResultDataAndChartInfoStates.iterator(); iterator.hasNext();) {
			ResultDataAndChartInfoState chartInfoState = (ResultDataAndChartInfoState) iterator.next();	
			if (chartInfoState != null){
				if (!chartInfoState.getChartDataJson().isAllResultsPopulated()){ // Only repeat searches whose results are still incomplete.
					chartInfoStatesInRefreshList.add(chartInfoState);
					SearchQuery searchQuery = chartInfoState.getSearchQuery();
					searchQuery.setCheckForStaleCacheEntry(checkForStaleCacheEntries);
					SearchInstanceInfo rsi = new SearchInstanceInfo(searchQuery, chartInfoState.getSearchInstanceId());
					// Dropping equal infos means each search runs at most once per call, even when
					// several chart entries share it.
					if (!repeatSearchInfos.contains(rsi)){
						repeatSearchInfos.add(rsi); 					
					}
				}
			}
		}//End of Iterator. 
		
		List<MergedChartData> resultDataList = reDoSearches(state, repeatSearchInfos, req);
	
		// Every non-null entry is passed here, including complete ones; entries whose instance id
		// matches no repeated search are left unchanged.
		for (Iterator iterator = currentResultDataAndChartInfoStates.iterator(); iterator.hasNext();) {
			ResultDataAndChartInfoState chartInfoState = (ResultDataAndChartInfoState) iterator.next();	
			if (chartInfoState != null){
				setStateForRDCIS(chartInfoState, repeatSearchInfos, resultDataList);
			}
		}
	}
	
	/**
	 * The position of the matching info in repeatSearchInfos selects the result; for example, an
	 * entry whose instance matches the third info gets the third chart data.
	 */
	private void setStateForRDCIS(ResultDataAndChartInfoState rdacis, List<SearchInstanceInfo> repeatSearchInfos, List<MergedChartData> resultDataList) {
		String chartInfoId = rdacis.getChartInfoId();
		String searchInstanceId = rdacis.getSearchInstanceId();
		int fieldNumber = rdacis.getFieldNumber();
		int index = 0;
		MergedChartData chartData = null;
		SearchQuery searchQuery = null;
		for (Iterator iterator = repeatSearchInfos.iterator(); iterator.hasNext();) {
			SearchInstanceInfo searchInstanceInfo = (SearchInstanceInfo) iterator.next();
			if (searchInstanceInfo.getSearchInstanceId().equals(searchInstanceId)){
				chartData = resultDataList.get(index);
				searchQuery = searchInstanceInfo.getSearchQuery();
				break;
			}
			index++;
		}
		if (chartData != null){
			// The JSON is rebuilt for this entry's own field number, with a chart info id built
			// from the instance id and that field number.
			MergedChartDataJson mergedChartDataJson = IndexUtil.getMergedChartDataJson(chartData, fieldNumber, IndexUtil.getChartInfoId(searchInstanceId, fieldNumber));
			IndexUtil.setChartDataNodeJsonLabel(searchQuery.getxAxisDataType(), mergedChartDataJson);
			// Parsed fields are read with field number minus one, so field 2 uses parsed field 1,
			// and field 0 sets no field name.
			if (fieldNumber > 0){
				ParsedField parsedField = searchQuery.getParsedObj().getParsedField(fieldNumber-1);
				if (parsedField != null){
					mergedChartDataJson.setFieldName(parsedField.getName());
					mergedChartDataJson.setFieldDisplayName(parsedField.getDisplayName());
				}
			}
			// Both the raw and the JSON chart data are replaced, so the next call checks
			// isAllResultsPopulated against the new results.
			rdacis.setChartData(chartData);
			rdacis.setChartDataJson(mergedChartDataJson);		
		}
	}

	/**
	 * Skips null entries and entries without chart JSON, and stops at the first incomplete one
	 * found.
	 */
	private boolean isAnyResultDataIncomplete(ResultDataList<ResultDataAndChartInfoState> currentResultDataAndChartInfoStates) {
		boolean resultDataIncomplete = false;
		for (Iterator iterator = currentResultDataAndChartInfoStates.iterator(); iterator.hasNext();) {
			ResultDataAndChartInfoState chartInfoState = (ResultDataAndChartInfoState) iterator.next();
			if (chartInfoState != null && chartInfoState.getChartDataJson() != null){ 
				if (!chartInfoState.getChartDataJson().isAllResultsPopulated()){
					resultDataIncomplete = true;
					break;
				}
			}
		}
		return resultDataIncomplete;
	}
	
	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new RepeatExistingSearchesRequestHandler();
		}
		return handler;
		}
	
	private List<MergedChartData> reDoSearches(SearchUserState state, List<SearchInstanceInfo> repeatSearchInfos, HttpServletRequest req) {
		List<MergedChartData> resultDataList = new ArrayList<MergedChartData>();
		try {
			MergedChartData chartData;
			for (Iterator iterator = repeatSearchInfos.iterator(); iterator.hasNext();) {
				SearchInstanceInfo searchInfo = (SearchInstanceInfo) iterator.next();
				SearchQuery searchQuery = searchInfo.getSearchQuery();
				if (searchQuery != null){
					// The clone is a new object, so the count flag set below applies only to this
					// run and not to the query stored in the session state.
					searchQuery = (SearchQuery) searchQuery.clone();
					searchQuery.setCalculateSearchableLogEntryCount(true);
					OrganizationJson currentOrganization = searchIndexManagerClient.getOrganizationJsonForIndex(req, searchQuery.getIndexId(), true);
					// The organization and its search engine provider are looked up per query from
					// its index, so each query runs on its own organization's engines.
					SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(currentOrganization.getId(), currentOrganization.getSearchEnginesForOrganization());	
					List<SearchQueryTrail> trail = new ArrayList<SearchQueryTrail>();
					// The trail collects what doSearch records for this search and is passed to
					// IndexUtil.outputSearchTrail right after.
					chartData = searchEngineClientManager.doSearch(searchQuery, searchEngineProvider, searchInfo.getSearchInstanceId(), trail);
					IndexUtil.outputSearchTrail(trail);
					resultDataList.add(chartData);
		
				}
			}
		} catch (CloneNotSupportedException e) {
			// A clone failure ends the loop, and the list holds only the results gathered before
			// it.
			e.printStackTrace();
		}
		return resultDataList;
	}

}
