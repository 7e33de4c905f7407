/*
 * Answers a request for the data sources of one data collection, given by the "dataCollectionId"
 * parameter. It looks the collection up through SearchIndexManagerClient using cached organization
 * data. Each node-level data source info is converted into this package's DataSourceInfoJson
 * inside a DataSourceHolderJSon, and the holder is written to the response as JSON with Gson. A
 * single handler instance is shared through getInstance.
 */
package com.garnelin.data.index.http;

import com.google.gson.Gson;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetDataSourceInfoRequestHandler extends RequestHandler {
	static Logger log = Logger.getLogger(GetDataSourceInfoRequestHandler.class);
	private static GetDataSourceInfoRequestHandler dataSourceIdRequestHandler;
	private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();
	private Gson gson = new Gson();
	
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		
		String indexId = req.getParameter("dataCollectionId");
		log.debug("Getting dataSourceInfo for dataCollectionId:" + indexId);
		// Passing true lets the lookup use cached organization data instead of forcing a fresh
		// fetch.
		SearchIndexJson searchIndexJson = searchIndexManagerClient.getSearchIndex(indexId, req, true);
		DataSourceHolderJSon dataSourceHolderJson = null;
		if ( searchIndexJson != null ) {
			List<com.garnelin.http.user.node.json.DataSourceInfoJson> indexableDataSourceIds = searchIndexJson.getDataSourceInfoList();
			dataSourceHolderJson = getDataSourceHolderJson(indexableDataSourceIds, indexId, state.getUser());
		} else {
			log.warn("Data collection is null:" + indexId);
			dataSourceHolderJson = new DataSourceHolderJSon();
			dataSourceHolderJson.setDataCollectionId(indexId);
		}
		

		String jsonStr = gson.toJson(dataSourceHolderJson);
		log.debug(jsonStr );
		// The content type has to be set before the writer is used, so this line must stay ahead
		// of the write below.
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	// Converts the node-level data source infos into the http-level JSON holder
	private DataSourceHolderJSon getDataSourceHolderJson(List<com.garnelin.http.user.node.json.DataSourceInfoJson> indexableDataSourceInfoJsons, String indexId, UserJson userJson) {
		DataSourceHolderJSon dsholder = new DataSourceHolderJSon();
		dsholder.setDataCollectionId(indexId);
		
		for (Iterator<com.garnelin.http.user.node.json.DataSourceInfoJson> iterator = indexableDataSourceInfoJsons.iterator(); iterator.hasNext();) {
			com.garnelin.http.user.node.json.DataSourceInfoJson dataSourceInfoJson = iterator.next();
			String id = dataSourceInfoJson.getId();
			// Only id, name and type are carried over from each node-level entry, and their order
			// follows the source list.
			DataSourceInfoJson dataSourceJson = new DataSourceInfoJson(id, dataSourceInfoJson.getName(), dataSourceInfoJson.getType());
			dsholder.addDataSourceInfoJson(dataSourceJson);
		}
		return dsholder;
	}
	
	/**
	 * Creates the shared handler on the first call and returns that same instance on every later
	 * call.
	 */
	public static RequestHandler getInstance() {
		if ( dataSourceIdRequestHandler == null) {
    		dataSourceIdRequestHandler = new GetDataSourceInfoRequestHandler();
    	}
		return dataSourceIdRequestHandler;
	}
	
}
