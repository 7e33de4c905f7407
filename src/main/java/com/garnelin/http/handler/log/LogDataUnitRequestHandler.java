/*
 * Returns one log entry with its full content as JSON. The encoded identifier in the request
 * supplies the start time, data line number, shard, search engine, namespace and index. A
 * one-millisecond query with a line-number equality constraint fetches that single entry from the
 * named shard. If the session cache already holds a page unit for the identifier, the full content
 * is added to that cached object and it is returned; otherwise a fresh unit is built.
 */
package com.garnelin.http.handler.log;

import com.google.gson.Gson;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.input.SearchConstraint;
import com.garnelin.data.input.SearchConstraintType;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.ResultDataUnit;
import com.garnelin.data.search.parser.ParsedSearchString;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.log.ResultDataUnitCacheKey;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LogDataUnitRequestHandler extends RequestHandler {
	private Gson gson = new Gson();
	SearchEngineClientManager clientManager = SearchEngineClientManager.getInstance();
	private SearchEngineLoader searchEngineLoader = SearchEngineLoader.getInstance();
	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();
	Logger log = Logger.getLogger(this.getClass().getName());
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		String logDataIdentifierReq = req.getParameter("logDataIdentifier");
		
		try{
			// Decoded as UTF-8. The encoding exception is ignored, which leaves the raw parameter
			// value in use.
			logDataIdentifierReq = URLDecoder.decode(logDataIdentifierReq,"UTF-8");
		}catch(UnsupportedEncodingException e2){
			
		}
		
		// Each field is read from the identifier by its label. A missing start or line number
		// makes the Long.parseLong calls below throw.
		String startNumberStr = EncryptUtil.getValueFromAuth(logDataIdentifierReq, "sNum:");
		String dataCollectionLineNumberStr = EncryptUtil.getValueFromAuth(logDataIdentifierReq, "dclNum:");
		String shardId = EncryptUtil.getValueFromAuth(logDataIdentifierReq, "shardId:");
		
		String searchEngineHostAndPort = EncryptUtil.getValueFromAuth(logDataIdentifierReq, "searchEngine:");
		
		String nameSpace = EncryptUtil.getValueFromAuth(logDataIdentifierReq, "nameSpace:");
		String indexId = EncryptUtil.getValueFromAuth(logDataIdentifierReq, "indexId:");
		
		
		
		long startNumber = Long.parseLong(startNumberStr);
		long dataCollectionLineNumber = Long.parseLong(dataCollectionLineNumberStr);
		
		
		log.info("Getting log data for dataCollectionLineNumber: "+dataCollectionLineNumber+" startNumber:"+startNumber);
		// A fresh query is built from an empty parsed search string and the session id, then
		// configured below.
		SearchQuery searchQuery = new SearchQuery(new ParsedSearchString(), 0, 80000l,req.getSession().getId());

		try{
			searchQuery = (SearchQuery)searchQuery.clone();
			searchQuery.setDoSynchronousSearch(true);
			searchQuery.setTruncateResultDataCharNum(-1);
			searchQuery.setPopuateLogData(true);
			searchQuery.setPopuateLogDataContent(true);
			// Only one entry is requested, with its log data and content populated.
			searchQuery.setNumLogEntries(1);
			searchQuery.setNamespace(nameSpace);
			searchQuery.setIndexId(indexId);
			// The time window runs from startNumber to startNumber+1, for example 1700 to 1701.
			// The equality constraint on field "dln" then selects the entry with the requested
			// line number inside that window.
			searchQuery.setStartDateMillis(startNumber);
			searchQuery.setEndDateMillis(startNumber + 1);
			
			SearchConstraint constraint = new SearchConstraint(SearchConstraintType.NUMEQUALS,"0","0",String.valueOf(dataCollectionLineNumber),"dln");
			searchQuery.getConstraints().add(constraint);
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		
		OrganizationJson indexOrgJson = searchIndexManagerClient.getOrganizationJsonForIndex(req, searchQuery.getIndexId(), true);
		
		SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(indexOrgJson.getId(),indexOrgJson.getSearchEnginesForOrganization());
		List<ResultDataUnit> resultDataUnits = clientManager.retrieveLogDataUnit(searchEngineProvider, searchQuery, shardId, searchEngineHostAndPort, nameSpace);

		// Uses the first returned entry, so at least one result is required.
		ResultDataUnit resultDataUnit= resultDataUnits.get(0);
		
		SearchIndexJson searchIndexJson = DataConversionUtil.getSearchIndexFromOrg(indexOrgJson, searchQuery.getIndexId());
		String logDataIdentifer = DataConversionUtil.getLogDataIdentifier(resultDataUnit);
		
		// The cache key is built from the decrypted request identifier and the session id. This
		// matches the plain identifier that getResultDataUnitForPage stores, so an entry already
		// shown on a log page is found here.
		String decryptedLogDataIdentifier = EncryptUtil.decrypt(logDataIdentifierReq);
		
		ResultDataUnitCacheKey key = new ResultDataUnitCacheKey(decryptedLogDataIdentifier,req.getSession().getId());
		ResultDataUnitForPage resultDataUnitForPageFromCache =(ResultDataUnitForPage)state.getResultDataUnitForPageCache().get(key); 
		if(resultDataUnitForPageFromCache != null){
			// On a hit, the full content is set on the cached object itself, so it stays attached
			// in the session cache.
			resultDataUnitForPageFromCache.setResultContentFull(resultDataUnit.getResultContent());
		}else{
			// On a miss, the identifier is recomputed from the fetched entry and encrypted before
			// building the unit, which is not cached.
			logDataIdentifer = EncryptUtil.getEncryptedAndEncodedLogDataIdentifier(logDataIdentifer);
			resultDataUnitForPageFromCache = DataConversionUtil.getResultDataUnitForPage(resultDataUnit, searchIndexJson, logDataIdentifer);
		}
		// The newline replacement is applied in place, which on a hit alters the cached object.
		IndexUtil.replaceNewLineWithBR(resultDataUnitForPageFromCache);
		String json = gson.toJson(resultDataUnitForPageFromCache);
		log.debug(json);
		res.setContentType("javascript/json");
		try{
			res.getWriter().write(json);
		}catch(IOException e){
			log.error(e.getMessage(),e);
		}
	}
	
	private static LogDataUnitRequestHandler handler;
	/**
	 * Creates the shared handler on first call and returns the same instance afterwards.
	 */
	public static RequestHandler getInstance() {
		if(handler==null){
			handler = new LogDataUnitRequestHandler();
		}
		return handler;
	}

}
