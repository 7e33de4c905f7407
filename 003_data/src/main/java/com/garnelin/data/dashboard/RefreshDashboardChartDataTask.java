/*
 * Refreshes one dashboard's chart data when run as a Callable. If the temporary state's search is
 * not complete, it reruns the full queries. Otherwise it narrows the live queries to a recent time
 * window (a delta search) and reruns those. Results are read back from the dashboard user state
 * into the temporary chart list; once complete, they are merged into a clone of the live (or
 * original) chart data, and that clone replaces the live data. The state holder and current
 * organization carry all shared state and must be set before call runs.
 */
package com.garnelin.data.dashboard;

import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.ChartDataNodeJson;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class RefreshDashboardChartDataTask implements Callable<Boolean> {
	Logger log = Logger.getLogger(this.getClass().getName());  

	/**
	 * Shared with the code that schedules this task; holds the temp, live and original chart data,
	 * the user state that receives results, and the in-progress flag.
	 */
	private DashboardChartDataStateHolder dashboardChartDataStateHolder;
	private OrganizationJson currentOrganization;
	private SearchRequestHandler searchRequestHandler = (SearchRequestHandler) SearchRequestHandler.getInstance();
	private Configuration configuration = Configuration.getInstance();

	@Override
	public Boolean call() throws Exception {

		try {	
			DashboardChartDataJson dashboardChartDataJsontemp = dashboardChartDataStateHolder.getDashboardChartDataJsontemp();
			if (! DashboardUtil.currentSearchIsComplete(dashboardChartDataJsontemp)) {
				List<SearchQuery> searchQueryList = dashboardChartDataJsontemp.getSearchQueryList();
				// A full search runs with stale-cache checks off, while a delta search turns them
				// on.
				setCheckForStaleCacheEntry (searchQueryList, false);
				// Stale chart entries are dropped before the full rerun; copyResultsToTemp clears
				// and refills this list again afterwards anyway.
				dashboardChartDataJsontemp.getChartDataList().clear();

				doSearch(searchQueryList);
			} else {
				DashboardChartDataJson dashboardChartDataJsonLive = dashboardChartDataStateHolder.getDashboardChartDataJsonLive();
				
				if (dashboardChartDataJsonLive == null) {
					// Before the first merge there is no live data, so the original definition
					// supplies both the queries and the existing nodes.
					dashboardChartDataJsonLive = dashboardChartDataStateHolder.getDashboardChartDataJsonOriginal();
				}
				List<SearchQuery>searchQueryListLive = dashboardChartDataJsonLive.getSearchQueryList();

				// Interval per bar in the original period's units, e.g. a period of 3600000 with
				// 60 bars gives 60000 per bar; the int cast truncates.
				int chartNodeInterval = (int) (dashboardChartDataStateHolder.getDashboardChartDataJsonOriginal().getTimePeriod() / configuration.getNumberOfBarsOnChart());
				modifyQueriesForDeltaSearch(searchQueryListLive, dashboardChartDataJsonLive.getChartDataList(), chartNodeInterval, configuration.getNumberOfBarsOnChart());
				setCheckForStaleCacheEntry (searchQueryListLive, true);
				doSearch(searchQueryListLive);
				// The live query objects now carry the delta time windows, and temp takes them
				// over so later completeness checks see these queries.
				dashboardChartDataJsontemp.getSearchQueryList().clear();
				dashboardChartDataJsontemp.getSearchQueryList().addAll(searchQueryListLive);
			}
			copyResultsToTemp(dashboardChartDataJsontemp);

			if (DashboardUtil.currentSearchIsComplete(dashboardChartDataJsontemp)) {
				DashboardChartDataJson liveSource = dashboardChartDataStateHolder.getDashboardChartDataJsonLive();
				if (liveSource == null) {
					liveSource = dashboardChartDataStateHolder.getDashboardChartDataJsonOriginal();
				}
				// The merge works on a clone, so readers of the current live data never see a
				// half-merged list until the setter swaps it in.
				DashboardChartDataJson liveCopy = liveSource.getClone();
				mergeResults(dashboardChartDataJsontemp, liveCopy);

				dashboardChartDataStateHolder.setDashboardChartDataJsonLive(liveCopy);
			}		
		} catch (Exception ex) {
			ex.printStackTrace();		
		} finally {
			dashboardChartDataStateHolder.setSearchInProgress(false);
			dashboardChartDataStateHolder.setLastRefreshOfDataTime(System.currentTimeMillis());
		}
		return true;
	}

	private void setCheckForStaleCacheEntry(List<SearchQuery> searchQueryList, boolean check) {
		for (SearchQuery searchQuery: searchQueryList) {
			searchQuery.setCheckForStaleCacheEntry(check);
		}
	}

	/**
	 * Pairs each live chart with the temp chart at the same index, so temp must hold at least as
	 * many charts as live; a shorter temp list throws, and call then keeps the old live data.
	 * After each merge, resultCount is recomputed as the sum of the node values still on the
	 * chart.
	 */
	public void mergeResults(DashboardChartDataJson dashboardChartDataJsonTemp, DashboardChartDataJson dashboardChartDataJsonLiveCopy) {
		List<MergedChartDataJson> chartDataListLiveCopy = dashboardChartDataJsonLiveCopy.getChartDataList();
		List<MergedChartDataJson> chartDataListTemp = dashboardChartDataJsonTemp.getChartDataList();

		int loopIndex = 0;
		MergedChartDataJson mergedChartDataJsonTemp;
		int defaultBucketSize;
		for (MergedChartDataJson mergedChartDataJsonLive : chartDataListLiveCopy) {
			mergedChartDataJsonTemp = chartDataListTemp.get(loopIndex);
			defaultBucketSize =	configuration.getNumberOfBarsOnChart();
			mergeDeltaSearchResultsWithLive(mergedChartDataJsonLive, mergedChartDataJsonTemp, defaultBucketSize);

			List<ChartDataNodeJson> chartDataNodeList = mergedChartDataJsonLive.getChartDataNodeList();
			int count = 0;
			for (ChartDataNodeJson chartDataNodeJson : chartDataNodeList) {
				count += chartDataNodeJson.getValue();
			}
			mergedChartDataJsonLive.setResultCount(count);
			mergedChartDataJsonLive.addMetaData("resultCount", String.valueOf(count));

			loopIndex++;
		}
	}

	/**
	 * Replaces the live tail with the delta nodes and keeps at most defaultBucketSize nodes.
	 * Example: 60 live nodes, 5 delta nodes whose first start equals live node 57's start: 3 nodes
	 * are removed, 5 are added (62), then the 2 oldest are dropped, leaving 60. An empty delta
	 * leaves live unchanged.
	 */
	public void mergeDeltaSearchResultsWithLive(MergedChartDataJson mergedChartDataJsonLive, MergedChartDataJson mergedChartDataJsonTemp, int defaultBucketSize) {	
		if (! mergedChartDataJsonTemp.getChartDataNodeList().isEmpty()) {
			long startDateNew = mergedChartDataJsonTemp.getChartDataNodeList().get(0).getStartDate();
			removeStaleNodes(startDateNew, mergedChartDataJsonLive);

			mergedChartDataJsonLive.getChartDataNodeList().addAll(mergedChartDataJsonTemp.getChartDataNodeList());

			int numberOfNodesToRemove = mergedChartDataJsonLive.getChartDataNodeList().size() - defaultBucketSize;

			if (numberOfNodesToRemove > 0) {
				for (int n = 0; n < numberOfNodesToRemove; n++) {
					mergedChartDataJsonLive.getChartDataNodeList().remove(0);
				}
			}

			// Only charts with field number 1 or less report the search's total result count.
			if (mergedChartDataJsonTemp.getFieldNumber() <= 1) {
				mergedChartDataJsonLive.addMetaData("numResultsInSearch", String.valueOf(mergedChartDataJsonTemp.getResultCount()));
			}
		}
	}

	/**
	 * Removes each live node that starts at or after the first delta node, since the delta
	 * re-covers that span.
	 */
	private void removeStaleNodes(long startDateNew, MergedChartDataJson mergedChartDataJsonLive) {
		List<ChartDataNodeJson> chartDataNodeList = mergedChartDataJsonLive.getChartDataNodeList();
		Iterator<ChartDataNodeJson> iterator = chartDataNodeList.iterator();
		while(iterator.hasNext()) {
			ChartDataNodeJson chartDataNodeJson = iterator.next();
			if (chartDataNodeJson.getStartDate() >= startDateNew) {
				iterator.remove();
			}
		}
	}

	private void copyResultsToTemp(DashboardChartDataJson dashboardChartDataJsontemp) {
		SearchUserState dashboardUserState = dashboardChartDataStateHolder.getDashboardUserState();
		// Reads the result list for the last request count; the raw cast adapts the generic result
		// list type.
		List<ResultDataAndChartInfoState> resultAndStateList = (List<ResultDataAndChartInfoState>) (List) dashboardUserState.getResultDataAndStateList(dashboardUserState.getLastRequestCount());

		dashboardChartDataJsontemp.getChartDataList().clear();
		MergedChartDataJson chartDataJson;
		int loopIndex=0;
		// Charts are added in result order, which mergeResults relies on for index pairing.
		for (ResultDataAndChartInfoState resultDataAndChartInfoState : resultAndStateList) {	
			chartDataJson = resultDataAndChartInfoState.getChartDataJson();	
			dashboardChartDataJsontemp.getChartDataList().add(chartDataJson);
		}
	}

	private void doSearch(List<SearchQuery> searchQueryList) {
		SearchUserState dashboardUserState = dashboardChartDataStateHolder.getDashboardUserState();

		// Result slot 0 is emptied so results from the previous run do not mix with this search.
		ResultDataList<ResultDataAndChartInfoState> resultDataAndStateList = dashboardUserState.getResultDataAndStateList(0);
		if (resultDataAndStateList != null) {
			resultDataAndStateList.clear();
		}

		List<SearchQuery>searchQueryListCopy = new ArrayList<SearchQuery>();
		SearchQuery searchQuery = null;
		for (SearchQuery sq : searchQueryList) {
			searchQuery = sq;
			// contains uses SearchQuery.equals, so equal queries run once, keeping the order of
			// first occurrence.
			if (! searchQueryListCopy.contains(searchQuery)) {
				searchQueryListCopy.add(searchQuery);
			}
		}
		doSearch(dashboardUserState, searchQueryListCopy);
	}

	/**
	 * Query i is matched with the i-th chart whose field number is 1 or less; charts for other
	 * fields are skipped without consuming a query. Example: interval 60000, start 420000 and
	 * current 600000 give end 600000 and 3 buckets, capped at the configured bar count.
	 */
	public void modifyQueriesForDeltaSearch (List<SearchQuery> searchQueryList, List<MergedChartDataJson> chartDataJsonLive,int chartNodeInterval, int numberOfBarsOnChart, long currentTime, int overlapMultiplier) {	
		long startTime, endTime;		
		
		long deltaSearchOverlapTime = configuration.getDeltaSearchOverlapTime();
		
		MergedChartDataJson mergedChartDataJson;
		SearchQuery searchQuery;
		int loopIndex = 0;
		for (MergedChartDataJson chartDataJson : chartDataJsonLive) {
			mergedChartDataJson = chartDataJson;
			if (mergedChartDataJson.getFieldNumber() > 1) {//only modify the deltas for the first field
				continue;
			}
			searchQuery = searchQueryList.get(loopIndex);
			loopIndex++;
			
			startTime = getStartTimeForDeltaSearch(currentTime, deltaSearchOverlapTime, mergedChartDataJson, chartNodeInterval, numberOfBarsOnChart, overlapMultiplier);
			endTime = getEndTimeForDeltaSearch(startTime, currentTime, chartNodeInterval);			
			int numberOfBuckets = 0;
			if (chartNodeInterval > 0) {
				numberOfBuckets = (int)((endTime - startTime)/chartNodeInterval);
			} else { //chart not init yet, just set max number of buckets
				numberOfBuckets = configuration.getNumberOfBarsOnChart();
			}

			if (numberOfBuckets > configuration.getNumberOfBarsOnChart()) {//don't call with number of buckets > max
				numberOfBuckets = configuration.getNumberOfBarsOnChart();
			}

			searchQuery.setStartDateMillis(startTime);
			searchQuery.setEndDateMillis(endTime);
			searchQuery.setNumberOfBarsOnChart(numberOfBuckets);
		}		
	}

	/**
	 * Uses the current time minus 10 seconds, truncated to a whole second, e.g. 1234567 becomes
	 * 1224000, and allows up to 3 widening passes when finding the start node.
	 */
	public void modifyQueriesForDeltaSearch (List<SearchQuery> searchQueryList, List<MergedChartDataJson> chartDataJsonLive,int chartNodeInterval, int numberOfBarsOnChart) {		
		long currentTime = System.currentTimeMillis();
		currentTime-=10000l;
		currentTime /= 1000;
		currentTime *= 1000;
		modifyQueriesForDeltaSearch (searchQueryList, chartDataJsonLive, chartNodeInterval, numberOfBarsOnChart, currentTime, 3);
	}

	/**
	 * Returns the first value start + k·interval that is at or after currentTime, with k ≥ 0; a
	 * start already at or past currentTime is returned as is.
	 */
	private long getEndTimeForDeltaSearch(long startTime, long currentTime, int chartNodeInterval) {
		long endTime = startTime;	

		while (endTime < currentTime) {
			endTime += chartNodeInterval;
		}
		return endTime;
	}

	/**
	 * Scans the nodes newest first (on a reversed copy, so live order is untouched) for a node
	 * that starts before currentTime - deltaLength and ends no earlier than currentTime -
	 * deltaLength·(n+1); each pass n widens the accepted end. Example: overlap 30000 and current
	 * 600000 accept node [540000, 600000] on pass 0, giving 540000. If no node qualifies, it falls
	 * back to a full chart span back from currentTime.
	 */
	private long getStartTimeForDeltaSearch(long currentTime, long deltaLength, MergedChartDataJson mergedChartDataJson, int chartNodeInterval, int numberOfBarsOnChart, int deltaMultiplier){
		List<ChartDataNodeJson> chartDataNodeList = mergedChartDataJson.getChartDataNodeList();
		List<ChartDataNodeJson> nodeList = new ArrayList<>(chartDataNodeList);
		Collections.reverse(nodeList);
		
		for (int n=0; n<deltaMultiplier; n++) {
			for (ChartDataNodeJson chartDataNodeJson : nodeList) {
				if ((chartDataNodeJson.getStartDate() < currentTime - deltaLength) &&  chartDataNodeJson.getEndDate() >= currentTime - deltaLength * (n+1)) {
	        		return chartDataNodeJson.getStartDate();
				}
			}
		}
		return currentTime - ((long) chartNodeInterval * numberOfBarsOnChart);
	}

	private void doSearch(SearchUserState dashboardUserState, List<SearchQuery> searchQueryList) {
		for (SearchQuery searchQuery : searchQueryList) {						
			// The identifier is built from the current millisecond, so queries started within the
			// same millisecond share it.
			searchQuery.setSearchRequestIdentifier("seachRequestIdentifier-" + System.currentTimeMillis());
			String searchInstanceId = TimeBasedIdGenerator.getInstance().getNextId("SearchQuery");
			searchInstanceId = "refreshDash_" + searchInstanceId;
			try {
				// The index is looked up under the current organization, but the search runs with
				// the organization that owns the index.
				SearchIndexJson searchIndex = UserNodeServiceClient.getSearchIndex(this.currentOrganization.getId(), searchQuery.getIndexId());	
				UserNodeGetOrganizationResponseJson getOrgResponse =  UserNodeServiceClient.getOrganization(searchIndex.getOrganizationId(), true);
				this.searchRequestHandler.doSearchAndSetState(dashboardUserState, searchQuery, getOrgResponse.getOrganizationJson(), searchInstanceId);
			} catch (Exception ex) {
				log.error(ex);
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

	/**
	 * This organization's id scopes every search index lookup in doSearch; it must be set before
	 * call.
	 */
	public void setCurrentOrganization(OrganizationJson currentOrganization) {
		this.currentOrganization = currentOrganization;
	}
}
