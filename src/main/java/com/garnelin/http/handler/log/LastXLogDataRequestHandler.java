/*
 * Fetches the most recent log lines, either for one chart or for every chart of the user's last
 * request, and returns them as JSON. For each ResultDataAndChartInfoState, the saved search query
 * is cloned, limited to a numeric window ending at the index's last number, and run synchronously
 * in reverse order. Each hit is converted to a page unit, cached in the user's page cache under
 * its identifier and session id, and tagged with its chart id. The results from all charts are
 * merged, given icon numbers, ordered from the highest line number down, trimmed to the requested
 * count, and have their newlines replaced with BR. A per-request map means each index's info is
 * looked up only once.
 */
package com.garnelin.http.handler.log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.ResultDataUnit;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchIndexInfo;
import com.garnelin.data.shard.client.SearchQueryTrail;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.ResultDataList;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.handler.ResultDataUnitForPageExtraInfo;
import com.garnelin.http.log.ResultDataUnitCacheKey;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class LastXLogDataRequestHandler extends RequestHandler {

	private Gson gson = null;
	SearchEngineClientManager clientManager = SearchEngineClientManager.getInstance();
	private SearchEngineLoader  searchEngineLoader  = SearchEngineLoader.getInstance();
	private Configuration configuration  = Configuration.getInstance();
	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();
	private SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager.getInstance();
	Logger  log = Logger.getLogger(getClass().getName());
	private TimeBasedIdGenerator idGenerator = TimeBasedIdGenerator.getInstance();

	public LastXLogDataRequestHandler() {
		gson = new GsonBuilder().create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res,String action) {

		LastXLogDataResponse response = new LastXLogDataResponse();


		// The default is 200 results. The numResults parameter can change it, but values above 400
		// are capped, so numResults=1000 becomes 400.
		int numResultsToFetch = 200;
		int maxNumResults = 400;

		try
		{

			String startNumStr = (String)req.getParameter("startNum");
			// A value of -1 means no startNum was given, and doSearchAndGetData then uses its
			// default window.
			long startNum = -1;

			if(!StringUtils.isEmpty(startNumStr))
			{
				// A non-numeric value throws here and is caught below, which produces an error
				// response.
				startNum = Long.parseLong(startNumStr);
			}

			String numResults = (String)req.getParameter("numResults");

			if(!StringUtils.isEmpty(numResults)) {
				numResultsToFetch = Integer.parseInt(numResults);
				if(numResultsToFetch > maxNumResults)
				{
					numResultsToFetch = maxNumResults;
				}
			}

			log.info("Getting last "+numResultsToFetch +" results.");

			// A HashSet merges the results of all charts, and entries that are equal under
			// ResultDataUnitForPageExtraInfo's equals are kept only once.
			Set<ResultDataUnitForPageExtraInfo> allResultsSet = new HashSet<ResultDataUnitForPageExtraInfo>();

			List<ResultDataAndChartInfoState> rdacsList = getResultDataAndChartInfoStates(state, req);

			Map<String,SearchIndexInfo> searchIndexInfoCache = new HashMap<String,SearchIndexInfo>();

			int numOfChartInfoForSearch=0;
			long totalResults = 0;

			for (Iterator<ResultDataAndChartInfoState> iterator = rdacsList.iterator(); iterator.hasNext();) {
				ResultDataAndChartInfoState rdacis = iterator.next();


				if(rdacis != null)
				{
					// Only non-null chart states are counted, and the count is reported as
					// numSearches.
					numOfChartInfoForSearch++;

					SearchQuery searchQuery = null;

					try {
						// The query is cloned so that the window and options set in
						// doSearchAndGetData do not alter the chart's saved query.
						searchQuery= (SearchQuery) rdacis.getSearchQuery().clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

					SearchIndexJson searchIndexJson = searchIndexManagerClient.getSearchIndex(searchQuery.getIndexId(), req,true);

					MergedChartData mergedChartData = doSearchAndGetData(searchQuery, searchIndexInfoCache,numResultsToFetch,req,startNum);

					// This sums each search's full result count, so it can be larger than the
					// number of entries returned.
					totalResults+=mergedChartData.getResultCount();

					List<ResultDataUnit> resultDataUnitList = mergedChartData.getResultDataUnitList();

					for (Iterator<ResultDataUnit> resultDataUnitIterator = resultDataUnitList.iterator(); resultDataUnitIterator.hasNext();) {
						ResultDataUnit resultDataUnit = resultDataUnitIterator.next();
						String logDataIdentifer = DataConversionUtil.getLogDataIdentifier(resultDataUnit);
						String encryptedLogDataIdentifer = EncryptUtil.getEncryptedAndEncodedLogDataIdentifier(logDataIdentifer);
						ResultDataUnitForPage resultDataUnitForPage = DataConversionUtil.getResultDataUnitForPage(resultDataUnit,searchIndexJson, encryptedLogDataIdentifer);

						// The key pairs the plain identifier with the session id.
						// DownloadLogEntriesRequestHandler later decrypts the client's encrypted
						// identifier and looks entries up with the same kind of key.
						state.getResultDataUnitForPageCache().put(new ResultDataUnitCacheKey(logDataIdentifer,req.getSession().getId()), resultDataUnitForPage);
						ResultDataUnitForPageExtraInfo ei = new ResultDataUnitForPageExtraInfo(resultDataUnitForPage);
						ei.setNearByResult(false);
						allResultsSet.add(ei);
						// Tags each entry with the chart it came from.
						ei.setChartInfoId(rdacis.getChartInfoId());
					}
				}
			}

			List<ResultDataUnitForPageExtraInfo> resultList = new ArrayList<ResultDataUnitForPageExtraInfo>();

			resultList.addAll(allResultsSet);

			LogDataRequestHandler.assignIconNumberToDataSource(resultList);
			// An ascending sort followed by a reverse puts the highest line numbers first, so the
			// trim below keeps the newest entries across all charts. For example, two charts
			// returning 200 each under a limit of 200 give 400 merged entries, and the first 200
			// are kept.
			Collections.sort(resultList, SortByDataLineNumberExtraComparator.INSTANCE);
			Collections.reverse(resultList);
			if(resultList.size()>numResultsToFetch)
			{
				resultList=resultList.subList(0, numResultsToFetch);
			}

			log.info("Num results fetched:"+resultList.size());
			// Newlines are replaced only after trimming, so only the entries actually sent are
			// processed.
			IndexUtil.replaceNewLineWithBR(resultList);

			response.setResultDataUnits(resultList);

			response.setCurrentDisplayTime(IndexUtil.getFormattedChartInfoDate(System.currentTimeMillis()));

			response.setNumSearches(numOfChartInfoForSearch);
			response.setTotalResults(totalResults);

		}
		catch ( Exception  exception) {
			log.error(exception.getMessage(),exception);
			response.setError(true);
			response.setErrorMessage("Error getting last "+numResultsToFetch);
		}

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
	 * Sets up and runs one synchronous reverse-ordered search. The default window runs from the
	 * index's last number minus 6000 up to the last number plus 1. A requested startNum replaces
	 * the start only when it lies less than 13000 below that end. For example, with last 10000 the
	 * default window is 4000 to 10001; startNum 2000 gives a difference of 8001, so the window
	 * starts at 2000. The start is never allowed below 0.
	 */
	private MergedChartData doSearchAndGetData(SearchQuery searchQuery,Map<String,SearchIndexInfo> searchIndexInfoCache,
			int numResultsToFetch, HttpServletRequest req,long startNumFromRequest) {

		SearchIndexInfo indexInfo=null;

		indexInfo = searchIndexInfoCache.get(searchQuery.getIndexId());

		SearchIndexJson searchIndexJson = searchIndexManagerClient.getSearchIndex(searchQuery.getIndexId(), req,true);

		OrganizationJson orgJson = searchIndexManagerClient.getOrganizationJsonForIndex(req, searchQuery.getIndexId(), true);

		// The index info is fetched only on a cache miss and is stored for other charts that use
		// the same index.
		if(indexInfo==null)
		{
			indexInfo = searchEngineClientManager.getSearchIndexInfo(searchIndexJson,orgJson);
			searchIndexInfoCache.put(searchQuery.getIndexId(), indexInfo);
		}

		long endNumber = indexInfo.getLastNumber();
		long startNumber = endNumber - 6000;
		endNumber+=1;

		if(startNumFromRequest !=-1) {
			int diff = (int)(endNumber - startNumFromRequest );
			if(diff<13000) {
				startNumber =startNumFromRequest;
			}
		}
		// Small indexes can make the start negative, for example last 3000 gives -3000, so it is
		// clamped to 0.
		if(startNumber<0) {
			startNumber=0;
		}

		// The numeric window is passed through the query's start and end date fields.
		searchQuery.setStartDateMillis(startNumber);
		searchQuery.setEndDateMillis(endNumber);
		// The query is told to return log content trimmed to the configured number of characters,
		// newest first, and at most numResultsToFetch entries.
		searchQuery.setPopuateLogData(true);
		searchQuery.setPopuateLogDataContent(true);
		searchQuery.setDoSynchronousSearch(true);
		searchQuery.setTruncateResultDataCharNum(configuration.getNumberOfLogDataCharactersToFetch());
		searchQuery.setReverseOrder(true);
		searchQuery.setNumLogEntries(numResultsToFetch);

		SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(orgJson.getId(), orgJson.getSearchEnginesForOrganization());

		String searchInstanceId = idGenerator.getNextId("SearchQuery");
		// The "lastX_" prefix sets these searches apart from other search instance ids.
		searchInstanceId="lastX_"+searchInstanceId;


		List<SearchQueryTrail> trail = new ArrayList<SearchQueryTrail>();

		MergedChartData getLastXResultsSearch = clientManager.doSearch(searchQuery,searchEngineProvider,searchInstanceId,trail);

		long resultLastDate=0;
		long resultFirstDate=0;

		// The first and last dates are used only for logging and stay 0 when no results came back.
		if(getLastXResultsSearch.getResultDataUnitList().size()>0) {
			resultLastDate = getLastXResultsSearch.getResultDataUnitList().get(getLastXResultsSearch.getResultDataUnitList().size()-1).getDateInMillis();
			resultFirstDate = getLastXResultsSearch.getResultDataUnitList().get(0).getDateInMillis();
		}

		log.info(searchQuery);
		log.info("query endNum:"+endNumber+ " query startNum:" +startNumber+ " resultEndNum:"+resultLastDate +" resultStartNum:"+resultFirstDate+ " query diff:"+(endNumber-startNumber));
		log.info("Difference query endNumber - resultLastDate:="+(endNumber-resultLastDate) + "NumResults:"+getLastXResultsSearch.getResultCount());
		return getLastXResultsSearch;
	}

	/**
	 * When chartInfoId is given, returns only that chart's state, which can be null and is skipped
	 * by the caller. Otherwise it returns every non-null state from the user's last request.
	 */
	private List<ResultDataAndChartInfoState> getResultDataAndChartInfoStates(
			SearchUserState state, HttpServletRequest req) {

		String chartInfoId = (String)req.getParameter("chartInfoId");
		List<ResultDataAndChartInfoState> resultDataAndChartInfoStateList = new ArrayList<ResultDataAndChartInfoState>();

		if(!StringUtils.isEmpty(chartInfoId))
		{
			ResultDataAndChartInfoState rdc = IndexUtil.getResultDataAndChartInfoState(state, chartInfoId);
			resultDataAndChartInfoStateList.add(rdc);
			return resultDataAndChartInfoStateList;
		}

		ResultDataList<ResultDataAndChartInfoState> resultDataAndStateList = state.getResultDataAndStateList(state.getLastRequestCount());

		for (Iterator<ResultDataAndChartInfoState> iterator = resultDataAndStateList.iterator(); iterator.hasNext();) {
			ResultDataAndChartInfoState rdacs =  iterator.next();
			if(rdacs!=null)
			{
				resultDataAndChartInfoStateList.add(rdacs);
			}
		}

		return resultDataAndChartInfoStateList;
	}

	private static LastXLogDataRequestHandler handler;

	/**
	 * Creates the handler on the first call and returns that same instance on later calls.
	 */
	public static RequestHandler getInstance() {
		if (null == handler) {
			handler = new LastXLogDataRequestHandler();
		}
		return handler;
	}
}
