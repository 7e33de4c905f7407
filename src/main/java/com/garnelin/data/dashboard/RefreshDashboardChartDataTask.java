package com.garnelin.data.dashboard;

import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.ChartDataNodeJson;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchIndexInfo;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.ResultDataList;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.SearchRequestHandler;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.dashboard.DashboardUtil;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Refreshes one dashboard chart, either by a full search or by a delta search merged into the live
 * data. The state holder and the current organization must be set before call().
 */
public class RefreshDashboardChartDataTask implements Callable<Boolean> {
	
	private DashboardChartDataStateHolder dashboardChartDataStateHolder;
	Logger log = Logger.getLogger(this.getClass().getName());

	private OrganizationJson currentOrganization;
	
	private SearchRequestHandler searchRequestHandler = (SearchRequestHandler)SearchRequestHandler.getInstance();
	private Configuration configuration = Configuration.getInstance();
	
	private boolean removeStaleNodesFromEnd = true;
	
	@Override
	public Boolean call() throws Exception {
		try 
		{
			DashboardChartDataJson dashboardChartDataJsontemp = dashboardChartDataStateHolder.getDashboardChartDataJsontemp();
			
			if (!DashboardUtil.currentSearchIsComplete(dashboardChartDataJsontemp)) 
			{
				List<SearchQuery> searchQueryList = dashboardChartDataJsontemp.getSearchQueryList();
				
				// We have not performed a search for this dashboard chart data yet, so we need to run a full search.
				setCheckForStaleCacheEntry(searchQueryList, false);
				
				dashboardChartDataJsontemp.getChartDataList().clear();
				
				doSearch(searchQueryList);
			} 
			else 
			{
				DashboardChartDataJson dashboardChartDataJsonLive = dashboardChartDataStateHolder.getDashboardChartDataJsonLive();
				
				if (dashboardChartDataJsonLive == null) {
					// No live data has been set yet, so we use the dashboardChartDataJsonOriginal.
					dashboardChartDataJsonLive = dashboardChartDataStateHolder.getDashboardChartDataJsonOriginal();
				}
				
				List<SearchQuery> searchQueryListLive = dashboardChartDataJsonLive.getSearchQueryList();
				
				// The chart node interval is the number of milliseconds covered by each bar on the chart.
				int chartNodeInterval = (int) (dashboardChartDataStateHolder.getDashboardChartDataJsonOriginal().getTimePeriod() / configuration.getNumberOfBarsOnChart());
				
				
				
				
				Map<String, SearchIndexInfo> searchIndexInfoCache = new HashMap<>();
				// The passed 3 is the number of widening overlap passes tried when picking each
				// delta start.
				modifyQueriesForDeltaSearch(searchQueryListLive, dashboardChartDataJsonLive.getChartDataList(), 
						chartNodeInterval, configuration.getNumberOfBarsOnChart(), 3, searchIndexInfoCache);
				
				setCheckForStaleCacheEntry(searchQueryListLive, true);
				
				doSearch(searchQueryListLive);
				
				dashboardChartDataJsontemp.getSearchQueryList().clear();
				dashboardChartDataJsontemp.getSearchQueryList().addAll(searchQueryListLive);
				// dashboardChartDataJsontemp.getSearchQueryList() does not need to be set here, but it makes the merging easier.
			}
			
			copyResultsToTemp(dashboardChartDataJsontemp);
			
			// Merging only happens once the current search is complete. Before that, the live data
			// is left as it was.
			if (DashboardUtil.currentSearchIsComplete(dashboardChartDataJsontemp)) {
				// Perform a deep clone on the dashboardChartDataJsonLive.  This is because we should only be able to read from the dashboardChartDataJsonLive.
				// We should never modify it.
				DashboardChartDataJson liveCopy = dashboardChartDataStateHolder.getDashboardChartDataJsonLive().getClone();
				
				mergeResults(dashboardChartDataJsontemp, liveCopy);
				
				// The merged copy becomes the new dashboardChartDataJsonLive.
				dashboardChartDataStateHolder.setDashboardChartDataJsonLive(liveCopy);
			}
		} catch (Exception ex) {
			ex.printStackTrace(); 
		} finally {
			// This runs on every path, including failures, so a refresh is never left flagged as
			// in progress.
			dashboardChartDataStateHolder.setSearchInProgress(false);
			dashboardChartDataStateHolder.setLastRefreshOfDataTime(System.currentTimeMillis());
		}

		// Exceptions are printed and not rethrown, so the caller always receives TRUE.
		return Boolean.TRUE;
	}
	
	private void setCheckForStaleCacheEntry(List<SearchQuery> searchQueryList, boolean check) {
		for (SearchQuery searchQuery : searchQueryList) {
			searchQuery.setCheckForStaleCacheEntry(check);
		}
	}

	
	public void mergeResults(DashboardChartDataJson dashboardChartDataJsonTemp, DashboardChartDataJson dashboardChartDataJsonLiveCopy) {
		// Merge data with existing data.
		List<MergedChartDataJson> chartDataListLiveCopy = dashboardChartDataJsonLiveCopy.getChartDataList();
		List<MergedChartDataJson> chartDataListTemp = dashboardChartDataJsonTemp.getChartDataList();
		
		int loopIndex = 0;
		for (MergedChartDataJson mergedChartDataJsonLive : chartDataListLiveCopy) {
			// Live and temp chart lists are paired by position. The temp list needs at least as
			// many entries as the live copy.
			MergedChartDataJson mergedChartDataJsonTemp = chartDataListTemp.get(loopIndex);
			
			
			int numberOfBarsOnChart = configuration.getNumberOfBarsOnChart();
			mergeDeltaSearchResultsWithLive(mergedChartDataJsonLive, mergedChartDataJsonTemp, numberOfBarsOnChart);
			
			List<ChartDataNodeJson> chartDataNodeList = mergedChartDataJsonLive.getChartDataNodeList();
			
			int count = 0;
			count = getResultValuesSum(chartDataNodeList, chartDataNodeList.size());
			
			mergedChartDataJsonLive.setResultCount(count);
			mergedChartDataJsonLive.addMetaData("resultCount", String.valueOf(count));
			
			loopIndex++;
		}
	}
	
	
	private int getResultValuesSum(List<ChartDataNodeJson> chartDataNodeList, int maxNodesToCount) {
		int count = 0;
		int nodesCounted = 0;
		for (ChartDataNodeJson chartDataNodeJson : chartDataNodeList) {
			double value = chartDataNodeJson.getValue();
			
			if (value < 0) {
				// This is just in case.  The value should normally be a positive number. 
				value *= -1;
			}
			
			// Compound assignment truncates to int at every step. For example, values 2.5 and 2.5
			// give 2 and then 4, not 5. A non-empty list always has at least one node counted,
			// even when maxNodesToCount is 0.
			count += value;
			nodesCounted++;
			
			if (nodesCounted >= maxNodesToCount) {
				break;
			}
		}
		
		return count;
	}
	
	public void mergeDeltaSearchResultsWithLive(MergedChartDataJson mergedChartDataJsonLive, MergedChartDataJson mergedChartDataJsonTemp, int numberOfBarsOnChart)
	{
		if (mergedChartDataJsonTemp.getChartDataNodeList().isEmpty()) {
			// There is nothing to merge.
			return;
		}
		
		// This assumes the temp nodes are in ascending start order, so index 0 is the earliest.
		long startDateNew = mergedChartDataJsonTemp.getChartDataNodeList().get(0).getStartDate();
		
		removeStaleNodes(startDateNew, mergedChartDataJsonLive);
		
		// At this point we have removed any nodes with a startDate that is at or after the earliest node that came in the new results. 
		
		mergedChartDataJsonLive.getChartDataNodeList().addAll(mergedChartDataJsonTemp.getChartDataNodeList());
		
		// Get rid of any nodes that fall off the left side of the chart.  
		int numberOfNodesToRemove = mergedChartDataJsonLive.getChartDataNodeList().size() - numberOfBarsOnChart;
		
		if (numberOfNodesToRemove > 0) {
			// We have to remove some nodes
			for (int n=0; n<numberOfNodesToRemove; n++) {
				// Dropping from index 0 removes the oldest nodes and keeps at most
				// numberOfBarsOnChart.
				mergedChartDataJsonLive.getChartDataNodeList().remove(0);
			}
		}
		
		List<ChartDataNodeJson> mergedChartDataNodeList = mergedChartDataJsonLive.getChartDataNodeList();
		
		if (removeStaleNodesFromEnd && mergedChartDataNodeList.size() > 2) {
			ChartDataNodeJson chartDataNodeJson = mergedChartDataNodeList.get(0);

			int count = 0;
			count = getResultValuesSum(mergedChartDataNodeList, mergedChartDataNodeList.size()-1);
			
			// The node width is taken from the first node. The sum leaves out the last node.
			// Trailing nodes are only dropped when the earlier nodes hold results.
			if (chartDataNodeJson.getEndDate() - chartDataNodeJson.getStartDate() < 60000) {
				// The node length is below one minute.  If the nodes before the last one hold results, the last two nodes are removed.
				if (count > 0) {
					mergedChartDataNodeList.remove(mergedChartDataNodeList.size()-1);
					mergedChartDataNodeList.remove(mergedChartDataNodeList.size()-1);
				}
			} else {
				if (count > 0 ) {
					// The node length is one minute or more.  If the nodes before the last one hold results, only the last node is removed.
					mergedChartDataNodeList.remove(mergedChartDataNodeList.size()-1);				
				}
			}
		}

		
		// The search result count is only recorded from the main field.
		if (mergedChartDataJsonTemp.getFieldNumber() <= 1) {
			// This is the first field.  It is the main search field. 
			mergedChartDataJsonLive.addMetaData("numResultsInSearch", String.valueOf(mergedChartDataJsonTemp.getResultCount()));
		}
		
		
	}
	
	private void removeStaleNodes(long startDateNew, MergedChartDataJson mergedChartDataJsonLive) {
		List<ChartDataNodeJson> chartDataNodeList = mergedChartDataJsonLive.getChartDataNodeList();
		
		Iterator<ChartDataNodeJson> iterator = chartDataNodeList.iterator();
		
		while (iterator.hasNext()) {
			ChartDataNodeJson chartDataNodeJson = iterator.next();
			
			// Old nodes that overlap the new search results are removed; the new results replace them.
			if (chartDataNodeJson.getStartDate() >= startDateNew){
				// iterator.remove is used so the list can shrink during iteration without a
				// ConcurrentModificationException.
				iterator.remove();
			}
		}
	}

	private void copyResultsToTemp(DashboardChartDataJson dashboardChartDataJsontemp) {
		SearchUserState dashboardUserState = dashboardChartDataStateHolder.getDashboardUserState();
		List<ResultDataAndChartInfoState> resultAndStateList = (List<ResultDataAndChartInfoState>) (List) dashboardUserState.getResultDataAndStateList(dashboardUserState.getLastRequestCount());
		
		// The temp chart list is rebuilt in result order, which the positional merge depends on.
		dashboardChartDataJsontemp.getChartDataList().clear(); 
		
		int loopIndex = 0;
		for (ResultDataAndChartInfoState resultDataAndChartInfoState : resultAndStateList) {
			MergedChartDataJson chartDataJson = resultDataAndChartInfoState.getChartDataJson();
			
			dashboardChartDataJsontemp.getChartDataList().add(chartDataJson);
		}
	}


	private void doSearch(List<SearchQuery> searchQueryList) {
		SearchUserState dashboardUserState = dashboardChartDataStateHolder.getDashboardUserState();
		
		ResultDataList<ResultDataAndChartInfoState> resultDataAndStateList = dashboardUserState.getResultDataAndStateList(0);
		
		if (resultDataAndStateList != null) {
			// Results at index 0 are cleared so that earlier results are not mixed into this
			// search.
			resultDataAndStateList.clear();
		}

		
		List<SearchQuery> searchQueryListCopy = new ArrayList<SearchQuery>();

		SearchQuery query = null;
		for (Iterator iterator = searchQueryList.iterator(); iterator.hasNext();) {
			query = (SearchQuery) iterator.next();
								
			// Duplicates, by equals, are dropped while keeping first-seen order.
			if (!searchQueryListCopy.contains(query)) {
				searchQueryListCopy.add(query);
			}
		}
		
		doSearch(dashboardUserState, searchQueryListCopy);
	}

	
	
	public void modifyQueriesForDeltaSearch(List<SearchQuery> searchQueryList, List<MergedChartDataJson> chartDataJsonLive, int chartNodeInterval, int numberOfBarsOnChart, 
				int overlapMultiplier, Map<String, SearchIndexInfo> searchIndexInfoCache)
	{
		long deltaSearchOverlapTime = configuration.getDeltaSearchOverlapTime();
		
		int loopIndex = 0;
		for (MergedChartDataJson mergedChartDataJson : chartDataJsonLive) 
		{
			if (mergedChartDataJson.getFieldNumber() > 1) {
				// We only modify the query for the first field.
				continue;
			}
			
			// loopIndex only advances for first-field entries, so the i-th first-field chart pairs
			// with the i-th query.
			SearchQuery query = searchQueryList.get(loopIndex);
			
			String cacheKey = query.getNamespace() + " " + query.getIndexId() + " " + currentOrganization.getId();
			SearchIndexInfo searchIndexInfo = searchIndexInfoCache.get(cacheKey);
			
			if (searchIndexInfo == null) {
				SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager.getInstance();
				searchIndexInfo = searchEngineClientManager.
						getSearchIndexInfo(query.getNamespace(), query.getIndexId(), currentOrganization);
				// A null lookup is not cached, so it is retried on the next chart. A query with no
				// index info keeps its existing dates.
				if (searchIndexInfo != null) {
					searchIndexInfoCache.put(cacheKey, searchIndexInfo);
				}
			}
			loopIndex++;

			if (searchIndexInfo == null) {
				continue;
			}
			
			long lastNumberInIndex = searchIndexInfo.getLastNumber();

			long startTime = getStartTimeForDeltaSearch(lastNumberInIndex, deltaSearchOverlapTime,  mergedChartDataJson, 
														chartNodeInterval, numberOfBarsOnChart, overlapMultiplier);
			
			long endTime = getEndTimeForDeltaSearch(startTime, lastNumberInIndex, chartNodeInterval);
			
			int numberOfBuckets = 0;
			
			if (chartNodeInterval > 0) {
				// For example, (1,010,000 - 940,000) / 10,000 = 7 buckets.
				numberOfBuckets = (int)((endTime - startTime) / chartNodeInterval);
			} else {
				numberOfBuckets = configuration.getNumberOfBarsOnChart();
			}
			
			if (numberOfBuckets > configuration.getNumberOfBarsOnChart()) {
				// Never ask for more buckets than the chart can show.
				numberOfBuckets = configuration.getNumberOfBarsOnChart();
			}
			
			query.setStartDateMillis(startTime);
			query.setEndDateMillis(endTime);
			query.setNumberOfBarsOnChart(numberOfBuckets);
		}		
	}
	
	private long getEndTimeForDeltaSearch(long startTime, long lastNumberInIndex, int chartNodeInterval) {
		long endTime = startTime;
		
		if (chartNodeInterval > 0) {
			// Step forward in whole chart node intervals until the last number in the index is reached.
			
			while (endTime < lastNumberInIndex) {
				// Steps to the first whole interval at or past lastNumberInIndex. For example,
				// start 940,000, last 1,000,005 and interval 10,000 give 1,010,000. The guard
				// above matters because with an interval of 0 or less this loop would never end.
				endTime += chartNodeInterval;
			}
		}
		
		return endTime;
	}


	private long getStartTimeForDeltaSearch(long lastNumberInIndex, long deltaLength, MergedChartDataJson mergedChartDataJson, 
										int chartNodeInterval, int numberOfBarsOnChart, int deltaMultiplier) {
		
		List<ChartDataNodeJson> chartDataNodeList = mergedChartDataJson.getChartDataNodeList();
		
		List<ChartDataNodeJson> nodeList = new ArrayList<ChartDataNodeJson>(chartDataNodeList);
		Collections.reverse(nodeList);
		
		for (int n=0; n<deltaMultiplier; n++) 
		{
			for (ChartDataNodeJson chartDataNodeJson : nodeList) 
			{
				// Nodes are scanned newest first. Pass n accepts the newest node that starts
				// before lastNumberInIndex - deltaLength and ends at or after lastNumberInIndex -
				// deltaLength*(n+1), so each pass reaches one overlap length further back. The
				// matching node's start becomes the delta start, which re-fetches that node in
				// full.
				if ( (chartDataNodeJson.getStartDate() < (lastNumberInIndex - deltaLength)) && (chartDataNodeJson.getEndDate() >= (lastNumberInIndex - (deltaLength * (n+1))) ))
				{
					return chartDataNodeJson.getStartDate();
				}
			}
		}
		
		// No node matched, so the search covers a full chart width back from the last number. For
		// example, 1,000,000 - 10,000 * 60 = 400,000. The long cast keeps the multiplication from
		// overflowing int.
		return lastNumberInIndex - ((long) chartNodeInterval * numberOfBarsOnChart);
	}


	private void doSearch(SearchUserState dashboardUserState, List<SearchQuery> searchQueryList) {
		
		// The searches are run one after another in this thread.
		for (SearchQuery searchQuery : searchQueryList) 
		{
			searchQuery.setSearchRequestIdentifier("seachRequestIdentifier-"  + System.currentTimeMillis());
			
			String searchInstanceId = TimeBasedIdGenerator.getInstance().getNextId("SearchQuery");		    
				
			// We need to differentiate between a user search instance id and a background task that is refreshing the dashboard.
    		searchInstanceId = "refreshDash_" + searchInstanceId;
			
			try {
				SearchIndexJson searchIndex = UserNodeServiceClient.getSearchIndex(this.currentOrganization.getId(), searchQuery.getIndexId());
				UserNodeGetOrganizationResponseJson getOrgResponse = UserNodeServiceClient.getOrganization(searchIndex.getOrganizationId(), true);
		    	
		    	searchRequestHandler.doSearchAndSetState(dashboardUserState, searchQuery, getOrgResponse.getOrganizationJson(), searchInstanceId);
			} catch (Exception e) {
				// A failed query is logged, and the remaining queries still run.
				log.error(e);
			}
		}
	}



	public DashboardChartDataStateHolder getDashboardChartDataStateHolder() {
		return dashboardChartDataStateHolder;
	}



	public void setDashboardChartDataStateHolder(DashboardChartDataStateHolder dashboardChartDataStateHolder) {
		this.dashboardChartDataStateHolder = dashboardChartDataStateHolder;
	}




	public OrganizationJson getCurrentOrganization() {
		return currentOrganization;
	}







	public void setCurrentOrganization(OrganizationJson currentOrganization) {
		this.currentOrganization = currentOrganization;
	}


	public boolean isRemoveStaleNodesFromEnd() {
		return removeStaleNodesFromEnd;
	}


	public void setRemoveStaleNodesFromEnd(boolean removeStaleNodesFromEnd) {
		this.removeStaleNodesFromEnd = removeStaleNodesFromEnd;
	}
	
	
}
