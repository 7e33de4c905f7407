/*
 * Holds one user's search session: result lists grouped by request number, chart index and colour
 * bookkeeping, the last chart, pattern and index searched, search options, and various UI counters
 * and flags. Each request count owns one ResultDataList at the same position in requestLists, so a
 * caller creates or appends to a request's list before indexing or reading it.
 * setResultDataAndStateIndex stamps an entry with its position and the lowest colour index its
 * list has not used, which getNextColorIndex finds by scanning the list's metadata.
 * clearRequestsAfter and clearResultDataAndStateListCache trim or empty those lists. The other
 * members are plain accessors for per-session state that the request handlers read and write.
 */
package com.garnelin.http;

import com.garnelin.data.MetaDataHolder;
import com.garnelin.data.file.http.DataUserState;
import com.garnelin.data.output.chart.ChartDataHolder;
import com.garnelin.data.pattern.http.StartPatternState;
import com.garnelin.data.searchoptions.http.SearchOptionsState;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.log.ResultDataUnitForPageCache;
import com.garnelin.http.user.node.json.UserJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class SearchUserState {

	public Map<String, NearBySearchState> getDataCollectionToNearBySearchStateMap() {
		return dataCollectionToNearBySearchStateMap;
	}

	public void setDataCollectionToNearBySearchStateMap(
			Map<String, NearBySearchState> dataCollectionToNearBySearchStateMap) {
		this.dataCollectionToNearBySearchStateMap = dataCollectionToNearBySearchStateMap;
	}

	public boolean isTempSuperAdmin() {
		return tempSuperAdmin;
	}

	public void setTempSuperAdmin(boolean tempSuperAdmin) {
		this.tempSuperAdmin = tempSuperAdmin;
	}

	/**
	 * Starts as the shared ResultDataUnitForPageCache instance. The report handlers look entries
	 * up in it with a key built from a decrypted identifier and the session id.
	 */
	private Cache resultDataUnitForPageCache = ResultDataUnitForPageCache.getInstance();

	/**
	 * LinkedHashSet keeps flagged entries in the order they were added and holds no duplicates.
	 */
	private Set<ResultDataUnitForPage> flaggedLogEntrySet = new LinkedHashSet<ResultDataUnitForPage>();
	private int numMessagesSentToSupport = 0;

	private boolean overloadedMessageDisplayed;

	private boolean tempSuperAdmin;


	public boolean isTailRequested() {
		return tailRequested;
	}

	public void setTailRequested(boolean tailRequested) {
		this.tailRequested = tailRequested;
	}

	private boolean tailRequested;

	private boolean defaultSearchCompleted;

	static Logger log = Logger.getLogger(SearchUserState.class);

	/**
	 * Position i holds the result list for request count i. Lists are only appended at the end or
	 * inserted at an existing position, so no gaps ever appear.
	 */
	private List<ResultDataList<ResultDataAndChartInfoState>> requestLists = new ArrayList<ResultDataList<ResultDataAndChartInfoState>>();

	private Map<String, NearBySearchState> dataCollectionToNearBySearchStateMap = new HashMap<String, NearBySearchState>();

	private List<String> expandedAdminDataTreeNodeState = new ArrayList<String>();

	private DataUserState dataUserState = new DataUserState();

	private ChartDataHolder lastChartDataHolder;
	private StartPatternState lastFindStartPatternRequestState;
	private String lastSearchedIndex;
	private SearchOptionsState searchOptionsState = new SearchOptionsState();
	private UserJson user;

	private int lastRequestCount;

	/**
	 * Creates the list for requestCount first when requestCount equals the current number of
	 * lists. With 2 lists, count 2 makes a third list, while count 3 makes get throw
	 * IndexOutOfBoundsException.
	 */
	public void addResultDataAndState(ResultDataAndChartInfoState resultDataAndState, int requestCount) {

		if (requestLists.size() == requestCount) {
			requestLists.add(new ResultDataList<ResultDataAndChartInfoState>());
		}

		requestLists.get(requestCount).add(resultDataAndState);

	}


	/**
	 * 
	 * Set result data index and color index for the given state
	 * 
	 */
	public void setResultDataAndStateIndex(ResultDataAndChartInfoState resultDataAndChartInfoState, int requestCount) {
		// The list for requestCount must already exist, or get throws. The entry is matched with
		// indexOf, so it must have been added earlier; if it is not found, neither metadata value
		// is written.
		List<ResultDataAndChartInfoState> resultDataAndStateList = (List<ResultDataAndChartInfoState>) requestLists
				.get(requestCount);

		int index = resultDataAndStateList.indexOf(resultDataAndChartInfoState);

		if (index != -1) {
			// The position is written only once and kept afterwards, even if the entry later sits
			// at another position.
			String resultDataIndex = resultDataAndChartInfoState.getChartInfoStateHolder().getMetaData(
					Constants.RESULT_DATA_INDEX);

			if (resultDataIndex == null) {
				resultDataAndChartInfoState.getChartInfoStateHolder().addMetaData(Constants.RESULT_DATA_INDEX,
						String.valueOf(index));
			}

			String resultDataColorIndex = resultDataAndChartInfoState.getChartInfoStateHolder().getMetaData(
					"RESULT_DATA_COLOR_INDEX");

			// A colour is chosen only when the entry has none, so it keeps its colour across
			// calls. Because the entry has no colour yet, it does not block any index in the scan.
			if (resultDataColorIndex == null) {
				int nextColor = getNextColorIndex(resultDataAndStateList);

				resultDataAndChartInfoState.getChartInfoStateHolder().addMetaData("RESULT_DATA_COLOR_INDEX",
						String.valueOf(nextColor));

				log.debug("Next color index is " + nextColor);
			}

		}
	}

	/**
	 * Returns the lowest index from 0 to 39 that no entry carries as RESULT_DATA_COLOR_INDEX,
	 * compared as strings. With colours 0, 1 and 3 in use, 0 and 1 are rejected and 2 is returned.
	 * If all forty are taken, the loop ends on 39 and returns it.
	 */
	private int getNextColorIndex(List<ResultDataAndChartInfoState> resultDataAndStates) {

		int colorIndex = -1;
		for (int n = 0; n < 40; n++) {
			colorIndex = n;
			boolean colorUsed = false;
			for (ResultDataAndChartInfoState resultDataAndChartInfoState : resultDataAndStates) {
				String colorIndexStr = String.valueOf(colorIndex);

				// Null slots are skipped, so they neither use a colour nor block one.
				if (resultDataAndChartInfoState == null) {
					continue;
				}

				MetaDataHolder chartInfoStateHolder = resultDataAndChartInfoState.getChartInfoStateHolder();
				String usedColorIndexStr = chartInfoStateHolder.getMetaData("RESULT_DATA_COLOR_INDEX");

				if (usedColorIndexStr != null && usedColorIndexStr.equals(colorIndexStr)) {
					colorUsed = true;
					break;
				}
			}

			if (!colorUsed) {
				return colorIndex;
			}
		}
		return colorIndex;
	}

	/**
	 * Empties the list but keeps its slot, so later requests' lists stay at their positions. A
	 * count with no list is ignored.
	 */
	public void clearResultDataAndStateListCache(int requestCount) {
		log.debug("Celar result data and state list");
		if (requestLists.size() > requestCount && requestLists.get(requestCount) != null) {
			requestLists.get(requestCount).clear();
		}
	}

	/**
	 * 
	 * @return ResultDataAndState.
	 */
	public List<ResultDataAndChartInfoState> getCachedResultAndState(int requestCount) {
		return getResultDataAndStateList(requestCount);
	}

	public DataUserState getDataUserState() {
		return dataUserState;
	}

	public ChartDataHolder getLastChartDataHolder() {
		return lastChartDataHolder;
	}

	public StartPatternState getLastFindStartPatternRequestState() {
		return lastFindStartPatternRequestState;
	}

	public String getLastSearchedIndex() {
		return lastSearchedIndex;
	}

	/**
	 * 
	 * @return ResultDataAndState list.
	 */
	public ResultDataList<ResultDataAndChartInfoState> getResultDataAndStateList(int requestCount) {
		// Returns null instead of throwing when no list exists for requestCount.
		if (requestLists.size() > requestCount && requestLists.get(requestCount) != null) {
			return requestLists.get(requestCount);
		}

		return null;
	}

	/**
	 * Create new list
	 * 
	 * @param requestCount
	 */
	public void addNewResultDataAndStateList(int requestCount, String URI) {
		// The list records the URI it was made for. List.add(index, element) inserts rather than
		// replaces: requestCount must lie between 0 and the current size, and any list already at
		// that position or later moves up by one.
		ResultDataList<ResultDataAndChartInfoState> resultDataList = new ResultDataList<ResultDataAndChartInfoState>();

		resultDataList.setURL(URI);

		requestLists.add(requestCount, resultDataList);
	}

	public boolean isResultResultDataPresent(int requestCount) {
		// A missing list counts as no data. Otherwise the result is true as soon as one non-null
		// entry has chart data, and false for an empty list.
		if (requestLists.size() <= requestCount) {
			return false;
		}

		List<ResultDataAndChartInfoState> resultDataAndStateList = requestLists.get(requestCount);

		for (ResultDataAndChartInfoState resultDataAndChartInfoState : resultDataAndStateList) {

			if (resultDataAndChartInfoState == null) {
				continue;
			}
			com.garnelin.data.output.chart.MergedChartData chartData = resultDataAndChartInfoState.getChartData();

			if (chartData != null) {
				return true;
			}
		}

		return false;
	}

	public SearchOptionsState getSearchOptionsState() {
		return searchOptionsState;
	}

	public UserJson getUser() {
		return user;
	}

	public void setLastChartDataHolder(ChartDataHolder lastChartDataHolder) {
		this.lastChartDataHolder = lastChartDataHolder;
	}

	public void setLastFindStartPatternRequestState(StartPatternState lastFindStartPatternRequestState) {
		this.lastFindStartPatternRequestState = lastFindStartPatternRequestState;
	}

	public void setLastSearchedIndex(String lastSearchedIndex) {
		this.lastSearchedIndex = lastSearchedIndex;
	}

	public void setSearchOptionsState(SearchOptionsState searchOptionsState) {
		this.searchOptionsState = searchOptionsState;
	}

	public void setUser(UserJson user) {
		this.user = user;
	}

	public int getLastRequestCount() {
		return lastRequestCount;
	}

	public void setLastRequestCount(int lastRequestCount) {
		this.lastRequestCount = lastRequestCount;
	}

	/**
	 * Keeps positions 0 through count and removes the rest. With four lists and count 1, the lists
	 * at positions 2 and 3 go. Only lists past count are removed, so the positions of the kept
	 * lists do not move during the loop.
	 */
	public void clearRequestsAfter(int count) {

		for (Iterator<ResultDataList<ResultDataAndChartInfoState>> iterator = requestLists.iterator(); iterator
				.hasNext();) {
			ResultDataList<ResultDataAndChartInfoState> resultDataList = iterator.next();

			if (requestLists.indexOf(resultDataList) > count) {
				iterator.remove();
			}
		}

	}

	public boolean isDefaultSearchCompleted() {
		return defaultSearchCompleted;
	}

	public void setDefaultSearchCompleted(boolean defaultSearchCompleted) {
		this.defaultSearchCompleted = defaultSearchCompleted;
	}

	public Cache getResultDataUnitForPageCache() {
		return resultDataUnitForPageCache;
	}

	public void setResultDataUnitForPageCache(Cache resultDataUnitForPageCache) {
		this.resultDataUnitForPageCache = resultDataUnitForPageCache;
	}

	public int getNumMessagesSentToSupport() {
		return numMessagesSentToSupport;
	}

	public void setNumMessagesSentToSupport(int numMessagesSentToSupport) {
		this.numMessagesSentToSupport = numMessagesSentToSupport;
	}

	public boolean isOverloadedMessageDisplayed() {
		return overloadedMessageDisplayed;
	}

	public void setOverloadedMessageDisplayed(boolean overloadedMessageDisplayed) {
		this.overloadedMessageDisplayed = overloadedMessageDisplayed;
	}


	public List<String> getExpandedAdminDataTreeNodeState() {
		return expandedAdminDataTreeNodeState;
	}


	public void setExpandedAdminDataTreeNodeState(List<String> expandedAdminDataTreeNodeState) {
		this.expandedAdminDataTreeNodeState = expandedAdminDataTreeNodeState;
	}

	public Set<ResultDataUnitForPage> getFlaggedLogEntrySet() {
		return flaggedLogEntrySet;
	}

	public void setFlaggedLogEntrySet(Set<ResultDataUnitForPage> flaggedLogEntrySet) {
		this.flaggedLogEntrySet = flaggedLogEntrySet;
	}

	private int numberOfDownloads;

	public int getNumberOfDownloads() {
		return numberOfDownloads;
	}

	public void setNumberOfDownloads(int numberOfDownloads) {
		this.numberOfDownloads = numberOfDownloads;
	}
}
