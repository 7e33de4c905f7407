/*
 * Deletes a range of tape entries from one data collection. The "json" parameter is parsed into a
 * DeleteTapeEntriesRequestJson. The organization is then fetched from the user node service and
 * the search index whose id equals the data collection id is picked. Next, the data hub queue
 * states are read and the first queue whose id contains the organization id is taken as the tape.
 * When a tape is found, the organization's search engines are loaded and the maintenance manager
 * does the deletion between the start and end tape numbers. Nothing is written to the response.
 */
package com.garnelin.admin.datacollection.maintenance;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.GetQueuesJsonResponse;
import com.garnelin.data.hub.handler.json.TapeStateJson;
import com.garnelin.data.shard.client.SearchEngine;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.healthcheck.DataCollectionMaintenanceManager;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.client.CloseableHttpClient;

public class DeleteTapeEntriesFromDataCollectionRequestHandler extends AdminRequestHandler
{

	private Gson gson = null;
	/**
	 * Built eagerly at class load, and getInstace always returns this object.
	 */
	private static AdminRequestHandler handler = new DeleteTapeEntriesFromDataCollectionRequestHandler();
	private CloseableHttpClient client;
	
	private DataCollectionMaintenanceManager mmanager = DataCollectionMaintenanceManager.getInstance();
	
	private DeleteTapeEntriesFromDataCollectionRequestHandler()
		{
			GsonBuilder builder = new GsonBuilder();
			gson = builder.create();
		}
	
	public static AdminRequestHandler getInstace()
	{
		return handler;
	}
	
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action)
	{
		String json = req.getParameter("json");
		
		// Refreshed from the shared data hub client on every request.
		client = HttpClientConnectionManager.dataHubClient;
		
		// Gson yields null for a missing json parameter, and the exception this causes on the
		// first call inside the try is caught below.
		DeleteTapeEntriesRequestJson reqJson = gson.fromJson(json, DeleteTapeEntriesRequestJson.class);
		
		try
		{
			UserNodeGetOrganizationResponseJson organizationRes = UserNodeServiceClient.getOrganization(reqJson.getOrganizationId(), false);
			
			OrganizationJson orgJson = organizationRes.getOrganizationJson();
			
			List<SearchIndexJson> searchIndexList = orgJson.getSearchIndexList();
			
			//Fetch the index name space.
			SearchIndexJson sij = null;
			// Takes the first index whose id equals the data collection id; sij stays null when
			// none matches.
			for (Iterator<SearchIndexJson> searchIndexIterator = searchIndexList.iterator();searchIndexIterator.hasNext();)
				{
					SearchIndexJson searchIndexJson = searchIndexIterator.next();
					if (searchIndexJson.getId().equals(reqJson.getDataCollectionId()))
						{
							sij = searchIndexJson;	
							break;
						}
				}

			GetQueuesJsonResponse dataHubQueues = DataHubClient.getDataHubQueues(orgJson, client);
			List<TapeStateJson> queueStates = dataHubQueues.getTapeStates();
			
			//TODO CURRENTLY ASSUMING ONE SEARCH INDEX but should support multiple search indexes and search engines.
			String tapeId=null;
			// Matching is by substring: the first queue id that contains the organization id wins,
			// so "org12" would also match a queue id containing "org123".
			for (Iterator<TapeStateJson> queueStateIterator = queueStates.iterator();queueStateIterator.hasNext();)
				{
					TapeStateJson queStateJson = queueStateIterator.next();
					if (queStateJson.getQueueId().contains(reqJson.getOrganizationId()))
						{
							tapeId = queStateJson.getQueueId();
							break;
						}
				}

			
			
			// Without a matching queue the request ends quietly with no deletion and no error.
			if (tapeId != null)
				{
					SearchEngineLoader loader = SearchEngineLoader.getInstance();
					SearchEngineProvider searchEngineProvider = loader.getSearchEngineProvider(orgJson.getSearchEnginesForOrganization());
					List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();
					
					mmanager.doDeleteTapeEntriesFromDataCollection(tapeId, sij.getIndexNameSpace(), sij.getId(), searchEngines, 1000L, reqJson.getTapeStartNumber(), reqJson.getTapeEndNumber());
				}
			
		}
		catch (Exception e)
		{
			// Any failure is only printed to standard error; the caller sees no error status.
			e.printStackTrace();
		}
		
		// Created but never filled or written to the response.
		@SuppressWarnings("unused")
		DeleteTapeEntriesResponseJson delTapeEntriesRespJson = new DeleteTapeEntriesResponseJson();
	}

}
