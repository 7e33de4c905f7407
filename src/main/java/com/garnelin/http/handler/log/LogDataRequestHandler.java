/*
 * Serves one page of log entries for a chart's stored query as JSON. handleRequest copies the
 * chart's query and asks the search engine client manager for the requested page. It turns each
 * entry into a page unit through a per-session cache, then adds nearby entries cached for the same
 * chart that fall inside the page's time and line range. getMergedResults sorts the combined list
 * by data line number, reverses it for descending order and assigns icon numbers from a static map
 * shared by all requests. Paging metadata is added before the JSON is written.
 */
package com.garnelin.http.handler.log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.LogDataForPage;
import com.garnelin.data.output.ResultDataUnit;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.shard.client.LogSearchInstanceState;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchQueryTrail;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.handler.ResultDataUnitForPageExtraInfo;
import com.garnelin.http.log.ChartInfoNearByLogHolderCacheKey;
import com.garnelin.http.log.NearByLogHolderCache;
import com.garnelin.http.log.NearbyLogDataHolder;
import com.garnelin.http.log.ResultDataUnitCacheKey;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LogDataRequestHandler extends RequestHandler {
	/**
	 * Static and shared by every request. Each data source id keeps the icon number it first
	 * received, counting 1, 2, 3 in order of first sight. Nothing in this class removes entries.
	 */
	public static Map<String,Integer> dataSourceIdToIconNumberMap = new HashMap<String,Integer>();
	private Gson gson=null;
	SearchEngineClientManager clientManager = SearchEngineClientManager.getInstance();
	private SearchEngineLoader searchEngineLoader = SearchEngineLoader.getInstance();
	private Configuration configuration = Configuration.getInstance();
	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();
	private static Logger log = Logger.getLogger(LogDataRequestHandler.class.getName());
	private NearByLogHolderCache nearByLogHolderCache = NearByLogHolderCache.getInstance();
	private TimeBasedIdGenerator idGenerator = TimeBasedIdGenerator.getInstance();
	public LogDataRequestHandler(){
		gson = new GsonBuilder().create();
	}
	/**
	 * Reads the chartInfoId and pageNumber parameters, where pageNumber counts from 1. Any
	 * exception in the main block is logged and no body is written.
	 */
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		long startTime = System.currentTimeMillis();
		String chartInfoId = req.getParameter("chartInfoId");
		boolean logDataDescendingOrder = configuration.isLogDataDescendingOrder();
		state.setOverloadedMessageDisplayed(false);
		ResultDataAndChartInfoState rdc = IndexUtil.getResultDataAndChartInfoState(state, chartInfoId);
		MergedChartData mergedChartData = rdc.getChartData();
		SearchQuery searchQuery = rdc.getSearchQuery();
		try{
			// The query is cloned so that the synchronous flag and the character truncation do not
			// change the query held in the chart state. If cloning fails, the stored query itself
			// is modified and used.
			searchQuery = (SearchQuery)searchQuery.clone();
			searchQuery.setDoSynchronousSearch(true);
			searchQuery.setTruncateResultDataCharNum(configuration.getNumberOfLogDataCharactersToFetch());
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		OrganizationJson indexOrgJson = searchIndexManagerClient.getOrganizationJsonForIndex(req, searchQuery.getIndexId(),true);
		try {
			LogDataForPage data = new LogDataForPage();
			if(indexOrgJson != null){
				String pageNumberStr = req.getParameter("pageNumber");
				// pageNumber must parse as a long. A missing or malformed value throws, and the
				// outer catch logs it, so nothing is written.
				long pageNum = Long.parseLong(pageNumberStr);
				int logDataPageSize = configuration.getLogDataPageSize();
				rdc.getChartInfoStateHolder().addMetaData("currentLogPageNumber",String.valueOf(pageNum));
				SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(indexOrgJson.getId(),indexOrgJson.getSearchEnginesForOrganization());
				String searchInstanceId = idGenerator.getNextId("getLogData");
				LogSearchInstanceState lsis = new LogSearchInstanceState("log"+searchInstanceId);
				searchQuery.setReverseOrder(logDataDescendingOrder);
				log.info("Log search Start:"+lsis+" logDataDescendingOrder:" +logDataDescendingOrder);
				List<SearchQueryTrail> trail = new ArrayList<SearchQueryTrail>();
				// The request's 1-based page number becomes a zero-based page index here. For
				// example, pageNumber=3 with a page size of 50 asks for index 2.
				MergedChartData chartData = clientManager.retrieveLogData(searchEngineProvider, mergedChartData, searchQuery, pageNum-1, logDataPageSize,lsis,trail);
				IndexUtil.outputSearchTrail(trail);
				log.info("Log search End:"+lsis+" logDataDescendingOrder:" +logDataDescendingOrder);
				data.setLogSearchInstanceState(lsis);
				List<ResultDataUnit> resultDataUnitForPage = chartData.getResultDataUnitList();
				// The engine can return more than one page. The list is cut to the page size, so
				// 57 results with a size of 50 keep the first 50, as a view of the returned list.
				if(resultDataUnitForPage.size() > logDataPageSize){
					resultDataUnitForPage = resultDataUnitForPage.subList(0, logDataPageSize);
				}
				SearchIndexJson searchIndexJson = DataConversionUtil.getSearchIndexFromOrg(indexOrgJson, searchQuery.getIndexId());
				
				List<ResultDataUnitForPage> resultDataUnitsForPage = getResultDataUnitForPage(resultDataUnitForPage, searchIndexJson,state,req);
								
				// Nearby entries are cached per chart under chartInfoId. When there is no holder,
				// the type is null and only the page's own results are merged.
				NearbyLogDataHolder holder = (NearbyLogDataHolder)nearByLogHolderCache.get(new ChartInfoNearByLogHolderCacheKey(chartInfoId));
				List<ResultDataUnitForPageExtraInfo> resultsWithExtraInfo = null;
				List<ResultDataUnitForPage> nearByResults = new ArrayList<ResultDataUnitForPage>();
				if(holder != null){
					nearByResults = findNearByResultsFor(resultDataUnitsForPage, holder);
					data.setNearByResultsType(holder.getType());
				}else{
					data.setNearByResultsType(null);
				}
				
				resultsWithExtraInfo = getMergedResults(resultDataUnitsForPage, nearByResults,logDataDescendingOrder);
				data.setResultDataUnitForPage(resultsWithExtraInfo);
				
				data.addMetaData("totalResults", String.valueOf(mergedChartData.getResultCount()));
				data.addMetaData("pageSize", String.valueOf(logDataPageSize));
				// The page count comes from the searchable log entry count, while totalResults
				// uses the result count, so the two figures are computed from different values.
				long pageCount = IndexUtil.getPageCount(mergedChartData.getSearchableLogEntryCount(),logDataPageSize);
				data.addMetaData("pageCount", String.valueOf(pageCount));
				data.addMetaData("currentPage", String.valueOf(pageNum));
				
				IndexUtil.replaceNewLineWithBR(data);
			}else{
				data.setResultDataUnitForPage(new ArrayList<ResultDataUnitForPageExtraInfo>());
				data.addMetaData("totalResults", "0");
				data.addMetaData("pageSize", "0");
				data.addMetaData("pageCount", "0");
				data.addMetaData("currentPage", "0");
			}
			String json = gson.toJson(data);
			log.debug(json);
			

			res.setContentType("javascript/json");
			try{
				res.getWriter().write(json);
			}catch(IOException e){
				log.error(e.getMessage(),e);
			}finally{
				log.info("Total time getting log data:"+( System.currentTimeMillis() - startTime));
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * Walks the results in display order and sets an icon number on each. A run of entries from
	 * the same source reuses the previous number without a map lookup. A source not yet in the map
	 * gets size+1: with A=1 and B=2 already stored, a new source C gets 3. Entries with a null
	 * source id are left untouched, and any exception sets that entry's icon to 0. The class-level
	 * lock guards the static map for callers of this method.
	 */
	public static synchronized void assignIconNumberToDataSource(List<ResultDataUnitForPageExtraInfo> results){
		String lastDataSourceIdUsed = null;
		Integer lastIconNumber = 0;
		
		for(ResultDataUnitForPageExtraInfo resultWithExtraInfo : results){
			
			try{
				String dataSourceId = resultWithExtraInfo.getResultData().getDataSourceId();
				if(dataSourceId != null){
					if(dataSourceId.equals(lastDataSourceIdUsed)){
						resultWithExtraInfo.setIconNumber(lastIconNumber);
					}else{
						Integer iconNum = dataSourceIdToIconNumberMap.get(dataSourceId);
						if(iconNum == null){
							iconNum = new Integer(dataSourceIdToIconNumberMap.size()+1);
							dataSourceIdToIconNumberMap.put(dataSourceId, iconNum);
						}
						resultWithExtraInfo.setIconNumber(iconNum);
						lastDataSourceIdUsed = dataSourceId;
						lastIconNumber = iconNum;
					}
				}
			}catch(Exception e){
				log.error(e.getMessage());
				resultWithExtraInfo.setIconNumber(0);
			}
		}
	}
	
	/**
	 * Page results and nearby results, the latter flagged as nearby, are wrapped into one list.
	 * The list is sorted by data line number and then reversed when descending order is
	 * configured. Icons are assigned last so that the same-source shortcut sees the final display
	 * order.
	 */
	private List<ResultDataUnitForPageExtraInfo> getMergedResults(List<ResultDataUnitForPage> resultDataUnitsForPage,List<ResultDataUnitForPage> nearByResults,boolean logDataDescendingOrder){
		List<ResultDataUnitForPageExtraInfo> mergedlist = new ArrayList<ResultDataUnitForPageExtraInfo>();
		
		
		for(ResultDataUnitForPage resultDataUnitForPage : resultDataUnitsForPage){
			ResultDataUnitForPageExtraInfo extInfo = new ResultDataUnitForPageExtraInfo(resultDataUnitForPage);
			mergedlist.add(extInfo);
		}
		
		for(ResultDataUnitForPage resultDataUnitForPage : nearByResults){
			ResultDataUnitForPageExtraInfo extInfo = new ResultDataUnitForPageExtraInfo(resultDataUnitForPage);
			extInfo.setNearByResult(true);
			mergedlist.add(extInfo);
		}
		
		
		Collections.sort(mergedlist,SortByDataLineNumberExtraComparator.INSTANCE);
		
		if(logDataDescendingOrder){
			Collections.reverse(mergedlist);
		}

		assignIconNumberToDataSource(mergedlist);
		
		return mergedlist;
	}
	
	
	
	/**
	 * Keeps only the holder's nearby entries that fall within the page's span and are not already
	 * on the page, judged by equals.
	 */
	private List<ResultDataUnitForPage> findNearByResultsFor(List<ResultDataUnitForPage> resultDataUnitsForPage,NearbyLogDataHolder holder){
		
		List<ResultDataUnitForPage> allNearByResults = holder.getNearByResults();
		List<ResultDataUnitForPage> nearByResults = new ArrayList<ResultDataUnitForPage>();
	
		long logDatastartDateInMillis = -1;
		long logDataEndDateInMillis = -1;
		
		
		long logDataStartDataCollectionNum = -1;
		long logDataEndDataCollectionNum = -1;
		
		// An empty page leaves the start time at -1, so the later guard skips the scan and returns
		// an empty list.
		if(resultDataUnitsForPage.size() > 0){
			logDatastartDateInMillis = resultDataUnitsForPage.get(0).getDateInMillis();
			logDataStartDataCollectionNum = resultDataUnitsForPage.get(0).getDataLineNumber();
			logDataEndDataCollectionNum = logDataStartDataCollectionNum;
			logDataEndDateInMillis = logDatastartDateInMillis;
		}
		
		if(resultDataUnitsForPage.size() >= 2){
			logDataEndDateInMillis = resultDataUnitsForPage.get(resultDataUnitsForPage.size()-1).getDateInMillis();
			logDataEndDataCollectionNum = resultDataUnitsForPage.get(resultDataUnitsForPage.size()-1).getDataLineNumber();
		}
		
		// The time bounds and the line bounds are each swapped independently so that start <= end
		// whatever the page order.
		if(logDataEndDateInMillis < logDatastartDateInMillis){
			long temp = logDataEndDateInMillis;
			logDataEndDateInMillis = logDatastartDateInMillis;
			logDatastartDateInMillis = temp;
		}
		
		if(logDataEndDataCollectionNum < logDataStartDataCollectionNum){
			long temp = logDataStartDataCollectionNum;
			logDataStartDataCollectionNum = logDataEndDataCollectionNum;
			logDataEndDataCollectionNum = temp;
		}
		
		
		
		if(logDatastartDateInMillis >= 0){
			
			for(ResultDataUnitForPage nearByResultDataUnit : allNearByResults){
				long nearByEntryDateInMillis = nearByResultDataUnit.getDateInMillis();
				if(nearByEntryDateInMillis >=logDatastartDateInMillis && nearByEntryDateInMillis <= logDataEndDateInMillis){
					if(nearByEntryDateInMillis == logDatastartDateInMillis && nearByResultDataUnit.getDataLineNumber() < logDataStartDataCollectionNum){
						continue;
					}else if(nearByEntryDateInMillis == logDataEndDateInMillis && nearByResultDataUnit.getDataLineNumber() > logDataEndDataCollectionNum){
						continue;
					}
					if (!resultDataUnitsForPage.contains(nearByResultDataUnit)){
						nearByResults.add(nearByResultDataUnit);
					}
				}
				
				// Stopping at the first entry past the end time assumes the holder's list is in
				// ascending time order.
				if(nearByEntryDateInMillis > logDataEndDateInMillis){
					break;
				}
			}
		}
		
		
		return nearByResults;
	}
	
	
	
	

	/**
	 * Each entry is looked up in the session cache by its plain log data identifier plus the
	 * session id. On a hit, the cached unit is reused but its content is replaced with the freshly
	 * fetched, possibly truncated, content. On a miss, a unit is built with the encrypted and
	 * encoded identifier and stored. The output keeps the input order.
	 */
	public static List<ResultDataUnitForPage> getResultDataUnitForPage(List<ResultDataUnit> resultDataUnits,SearchIndexJson searchIndexJson,SearchUserState state,HttpServletRequest req){
		List<ResultDataUnitForPage> resultsForPage = new ArrayList<ResultDataUnitForPage>();
		for(ResultDataUnit resultDataUnit : resultDataUnits){
			String logDataIdentifer = DataConversionUtil.getLogDataIdentifier(resultDataUnit);
			ResultDataUnitForPage rdup=null;
			rdup = (ResultDataUnitForPage)state.getResultDataUnitForPageCache().get(new ResultDataUnitCacheKey(logDataIdentifer,req.getSession().getId()));
			
			if(rdup == null){
				String encryptedLogDataIdentifer = EncryptUtil.getEncryptedAndEncodedLogDataIdentifier(logDataIdentifer);
				rdup = DataConversionUtil.getResultDataUnitForPage(resultDataUnit, searchIndexJson, encryptedLogDataIdentifer);
				state.getResultDataUnitForPageCache().put(new ResultDataUnitCacheKey(logDataIdentifer,req.getSession().getId()), rdup);
			}else{
				rdup.setResultContent(resultDataUnit.getResultContent());
			}
			resultsForPage.add(rdup);
		}
		return resultsForPage;
	}
	
	
	private static LogDataRequestHandler handler;
	/**
	 * Creates the shared handler on first call and returns the same instance afterwards.
	 */
	public static RequestHandler getInstance() {
		if(handler==null){
			handler = new LogDataRequestHandler();
		}
		return handler;
	}

}
