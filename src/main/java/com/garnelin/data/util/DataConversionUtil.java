/*
 * Converts between search, shard and history objects and their page or JSON forms, mostly by
 * copying fields one by one. A search result becomes a page unit, with its data source name looked
 * up in the given search index and the given encrypted identifier stored twice; that page unit can
 * then become its JSON form, which also converts the nested log entry state. Shards go from
 * server-side storable to JSON and from JSON to client-side, and search instance state is
 * converted together with a derived completion percentage. Search history is copied both ways with
 * BeanUtils, and no state is shared apart from the logger.
 */
package com.garnelin.data.util;

import com.garnelin.data.output.ResultDataUnit;
import com.garnelin.data.shard.client.SearchInstanceState;
import com.garnelin.data.shard.client.Shard;
import com.garnelin.data.shard.client.json.HealthCheckResultShard;
import com.garnelin.data.shard.client.json.SearchInstanceStateJson;
import com.garnelin.data.shard.client.json.ShardJson;
import com.garnelin.data.shard.server.healthCheck.HealthCheckResult;
import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.log.LogEntryState;
import com.garnelin.http.user.node.dashboard.json.LogEntryStateJson;
import com.garnelin.http.user.node.dashboard.json.ResultDataUnitForPageJson;
import com.garnelin.http.user.node.json.DataSourceInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.searchHistory.SearchHistory;
import com.garnelin.http.user.searchHistory.SearchHistoryJson;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DataConversionUtil {
	
	/**
	 * Shared log4j logger, used for the missing data source name warning and for swallowed
	 * BeanUtils failures.
	 */
	public static Logger log = Logger.getLogger(DataConversionUtil.class);

	public static String getLogDataIdentifier(ResultDataUnit rdu){
		String returnString = 
				"sNum:"+rdu.getDateInMillis()+
				",dclNum:"+rdu.getDataLineNumber()+
				",shardId:"+rdu.getShardId()+
				",searchEngine:"+rdu.getSearchEngineHostAndPort()+
				",nameSpace:"+rdu.getNamespace()+
				",indexId:"+rdu.getIndexId()+
				",";
		return returnString; 
	}
	
	/**
	 * Needs a non-null searchIndex, since both the name lookup and getName dereference it; the
	 * same encrypted identifier goes onto the page unit and onto its log entry state.
	 */
	public static ResultDataUnitForPage getResultDataUnitForPage(ResultDataUnit resultDataUnit, SearchIndexJson searchIndex, String encryptedLogDataIdentifer){
		ResultDataUnitForPage rdup = new ResultDataUnitForPage();
		rdup.setDataLineNumber(resultDataUnit.getDataLineNumber());
		rdup.setDataSourceId(resultDataUnit.getDataSourceId());
		rdup.setDataSourceLineNumber(resultDataUnit.getDataSourceLineNumber());
		rdup.setDateInMillis(resultDataUnit.getDateInMillis());
		rdup.setLogDataIdentifier(encryptedLogDataIdentifer);
		rdup.setResultContent(resultDataUnit.getResultContent());
		rdup.setResultNumber(resultDataUnit.getResultNumber());
		rdup.setTruncatedContent(resultDataUnit.isTruncatedContent());
		// Must run after setDataSourceId above, because the lookup matches against rdup's data
		// source id.
		String dataSourceName = getDataSourceName(rdup,searchIndex);
		// isEmpty treats null and "" alike; e.g. id ds7 missing from the index gives the name
		// "dataSourceId - ds7".
		if(StringUtils.isEmpty(dataSourceName)){
			dataSourceName = "dataSourceId - "+resultDataUnit.getDataSourceId();
			log.warn("Could not find dataSourceName for dataSourceId:"+resultDataUnit.getDataSourceId()+" using id instead.");
		}
		rdup.setDataSourceName(dataSourceName);
		rdup.setDataCollectionName(searchIndex.getName());
		rdup.getLogEntryState().setEncryptedLogDataIdentifier(encryptedLogDataIdentifer);
		return rdup;
	}
	
	/**
	 * Linear scan returning the first entry whose id equals the page unit's id, or null if none;
	 * each listed entry needs a non-null id, since equals is called on it.
	 */
	private static String getDataSourceName(ResultDataUnitForPage rdup, SearchIndexJson searchIndexJson){
		List<DataSourceInfoJson> dataSourceInfoList = searchIndexJson.getDataSourceInfoList();
		for(Iterator iterator = dataSourceInfoList.iterator(); iterator.hasNext();){
			DataSourceInfoJson dataSourceInfoJson = (DataSourceInfoJson) iterator.next();
			if(dataSourceInfoJson.getId().equals(rdup.getDataSourceId())){
				return dataSourceInfoJson.getName(); 
			}
		}
		return null;
	}
	
	/**
	 * Same first-match scan over the organization's indexes; returns null when no id matches, so
	 * callers must check.
	 */
	public static SearchIndexJson getSearchIndexFromOrg(OrganizationJson indexOrgJson, String indexId){
		List<SearchIndexJson> searchIndexList = indexOrgJson.getSearchIndexList();
		for(Iterator iterator = searchIndexList.iterator(); iterator.hasNext();){
			SearchIndexJson searchIndexJson = (SearchIndexJson) iterator.next();
			if(searchIndexJson.getId().equals(indexId)){
				return searchIndexJson;
			}
		}
		return null;
	}

	/**
	 * Unlike getResultDataUnitForPage, this also copies resultContentFull, and it builds a new
	 * JSON log entry state instead of sharing the object.
	 */
	public static ResultDataUnitForPageJson getResultDataUnitForPageJson(ResultDataUnitForPage resultDataUnit) {
		ResultDataUnitForPageJson rdupj = new ResultDataUnitForPageJson();
		rdupj.setDataCollectionName(resultDataUnit.getDataCollectionName());
		rdupj.setDataLineNumber(resultDataUnit.getDataLineNumber());
		rdupj.setDataSourceId(resultDataUnit.getDataSourceId());
		rdupj.setDataSourceLineNumber(resultDataUnit.getDataSourceLineNumber());
		rdupj.setDataSourceName(resultDataUnit.getDataSourceName());
		rdupj.setDateInMillis(resultDataUnit.getDateInMillis());
		rdupj.setLogDataIdentifier(resultDataUnit.getLogDataIdentifier());
		LogEntryStateJson logEntryStateJson = getLogEntryStateJson(resultDataUnit.getLogEntryState());
		rdupj.setLogEntryState(logEntryStateJson);
		rdupj.setResultContent(resultDataUnit.getResultContent());
		rdupj.setResultContentFull(resultDataUnit.getResultContentFull());
		rdupj.setResultNumber(resultDataUnit.getResultNumber());
		rdupj.setTruncatedContent(resultDataUnit.isTruncatedContent());
		return rdupj;
	}
	
	public static LogEntryStateJson getLogEntryStateJson(LogEntryState logEntryState){
		
		LogEntryStateJson logEntryStateJson = new LogEntryStateJson();
		logEntryStateJson.setColorCode(logEntryState.getColorCode());
		logEntryStateJson.setDisplayMore(logEntryState.isDisplayMore());
		logEntryStateJson.setEncryptedLogDataIdentifier(logEntryState.getEncryptedLogDataIdentifier());
		logEntryStateJson.setFlagged(logEntryState.isFlagged());
		logEntryStateJson.setSaved(logEntryState.isSaved());			
		logEntryStateJson.setFullContentLoaded(logEntryState.isFullContentLoaded());
		logEntryStateJson.setStateChanged(logEntryState.isStateChanged());
		
		return logEntryStateJson;
	}
	
	/**
	 * Only the shard id comes from the shard; the namespace and search index id are taken as given
	 * by the caller.
	 */
	public static HealthCheckResultShard convertToHealthCheckResultJson(String nameSpace, String searchIndexId,Shard shard,HealthCheckResult result){
		HealthCheckResultShard resultJson = new HealthCheckResultShard();
		resultJson.setError(result.isError());
		resultJson.setMessage(result.getMessage());
		resultJson.setShardExists(result.isShardExists());
		resultJson.setNamespace(nameSpace);
		resultJson.setSearchIndexId(searchIndexId);
		resultJson.setShardId(shard.getId());
		return resultJson;
	}
	
	/**
	 * The storable shard's persistence id becomes the JSON id; the nine constructor arguments are
	 * positional, so their order must match the ShardJson constructor, and the version and four
	 * tape fields are set afterwards.
	 */
	public static ShardJson convertToShardJson(com.garnelin.data.shard.server.storable.Shard shard){
		ShardJson shardJson = new ShardJson(shard.getPersistanceId(), shard.getStartNum(), shard.getEndNum(), shard.getEntries(), shard.getMaxEntries(), shard.getAverageDelta(), shard.isClosed(), shard.getCreationTime(), shard.getLastDateInMillisAdded());
		shardJson.setVersion(shard.getVersion());
		shardJson.setTapeEntryNumberMax(shard.getTapeEntryNumberMax());
		shardJson.setTapeEntryNumberMin(shard.getTapeEntryNumberMin());
		shardJson.setTapeTimeIntervalMax(shard.getTapeTimeIntervalMax());
		shardJson.setTapeTimeIntervalMin(shard.getTapeTimeIntervalMin());
		return shardJson;
	}
	
	/**
	 * Mirror of convertToShardJson that produces the client-side Shard, with the same positional
	 * argument order and the same setters afterwards.
	 */
	public static Shard convertShardJsonToShard(ShardJson shardJson){
		Shard shard = new Shard(shardJson.getId(), shardJson.getStartNum(), shardJson.getEndNum(), shardJson.getEntries(), shardJson.getMaxEntries(), shardJson.getAverageDelta(), shardJson.isClosed(), shardJson.getCreationTime(), shardJson.getLastDateInMillisAdded());
		shard.setVersion(shardJson.getVersion());
		shard.setTapeEntryNumberMax(shardJson.getTapeEntryNumberMax());
		shard.setTapeEntryNumberMin(shardJson.getTapeEntryNumberMin());
		shard.setTapeTimeIntervalMax(shardJson.getTapeTimeIntervalMax());
		shard.setTapeTimeIntervalMin(shardJson.getTapeTimeIntervalMin());
		return shard;
	}
	
	public static SearchInstanceStateJson getSearchInstanceStateJson(SearchInstanceState sii){
		SearchInstanceStateJson sisj = new SearchInstanceStateJson();
		sisj.activeSearches = sii.activeSearches;
		sisj.completedSearches = sii.completedSearches;
		sisj.numberOfShardsToSearch = sii.numberOfShardsToSearch;
		sisj.overloaded = sii.overloaded;
		sisj.totalSearchTime = sii.totalSearchTime;
		sisj.averageShardSearchTime = sii.averageShardSearchTime;
		sisj.numberOfCacheHits = sii.numberOfCacheHits;
		sisj.searchInstClientCacheHit = sii.searchInstClientCacheHit;
		sisj.averageShardSearchTimeOnEngine = sii.averageShardSearchTimeOnEngine;
		sisj.averageWaitTimeOnEngine = sii.averageWaitTimeOnEngine;
		sisj.peakActiveSearches = sii.peakActiveSearches;
		sisj.totalShardSearchTimeOnEngine = sii.totalShardSearchTimeOnEngine;
		// report a small non-zero progress before the first searches complete
		float completedSearchAdjusted = (float)sii.completedSearches;
		// Fewer than two completed searches are raised to 2 when more than 6 shards are searched,
		// else to 1.
		if(completedSearchAdjusted<2.0f){
			if(sii.numberOfShardsToSearch>6){
				completedSearchAdjusted = 2.0f;				
			}
			else{
				completedSearchAdjusted = 1.0f;
			}
		}
		// Float division: 0 of 10 shards is raised to 2 and shows 20.0, 0 of 4 is raised to 1 and
		// shows 25.0, 5 of 10 shows 50.0; with zero shards the result is Infinity, formatted as
		// text.
		float percent = completedSearchAdjusted / (float)sii.numberOfShardsToSearch;
		percent = percent * 100f;
		// String.format uses the default locale, so the decimal separator can be a comma.
		sisj.percentCompleted = String.format("%.1f", percent);
		return sisj;
	}
	
	/**
	 * copyProperties(dest, orig) copies same-named properties; any failure is only logged, and the
	 * possibly partly filled object is still returned, never null.
	 */
	public static SearchHistory convertSearchHistoryJsonToSearchHistory(SearchHistoryJson searchHistoryJson){
		
		SearchHistory searchHistory = new SearchHistory();
		try{
			BeanUtils.copyProperties(searchHistory, searchHistoryJson);
		}
		catch (Exception e) {
			log.error(e);
		}
		return searchHistory;
	}
	
	public static SearchHistoryJson convertSearchHistoryToSearchHistoryJson(SearchHistory searchHistory){
		
		SearchHistoryJson searchHistoryJson = new SearchHistoryJson();
		try{
			// Destination comes first in copyProperties, so swapping the arguments would copy in
			// the other direction.
			BeanUtils.copyProperties(searchHistoryJson, searchHistory);
		}
		catch (Exception e) {
			log.error(e);
		}
		return searchHistoryJson;
	}
	
}
