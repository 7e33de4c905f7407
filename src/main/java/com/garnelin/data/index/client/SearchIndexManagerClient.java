/*
 * Resolves search indexes for a request by reading the current organization's index list through
 * UserManagerClient, then exposes lookup, paging, HTTP-JSON conversion and owner-organization
 * fetch on top of that. One shared instance is handed out by getInstance and holds no per-request
 * state, so every method works only from its arguments and the organization data it fetches.
 * getOrganizationJsonForIndex chains getSearchIndex with a call to UserNodeServiceClient.
 */
package com.garnelin.data.index.client;

import com.garnelin.data.index.http.SearchIndexJSON;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SearchIndexManagerClient {

	private static SearchIndexManagerClient instance;
	private static Logger log = Logger.getLogger(SearchIndexManagerClient.class);
	

	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static SearchIndexManagerClient getInstance() {
		if ( instance == null ) {
			instance = new SearchIndexManagerClient();
		}
		return instance;
	}
	
	/**
	 * Scans the current organization's index list in order and returns the first entry whose id
	 * equals searchIndexId. It returns null both when no current organization is found and when no
	 * id matches, so callers cannot tell the two cases apart from the result.
	 */
	public SearchIndexJson getSearchIndex(String searchIndexId, HttpServletRequest request, boolean useCache) {
		SearchIndexJson indexJson = null;
		OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(request, useCache);
		if (currentOrganization == null ) {
			log.error("Current organization is null");
			return null;
		}
		List<SearchIndexJson> searchIndexList =  currentOrganization.getSearchIndexList();
		for ( SearchIndexJson searchIndexJson : searchIndexList ) {
			if ( searchIndexJson.getId().equals(searchIndexId) ) {
				indexJson = searchIndexJson;
				break;
			}
		}	
		return indexJson;
	}
	
	/**
	 * Copies only name and id into the HTTP-facing object. Entries is set to 0 rather than read
	 * from the index, and field infos are attached only when sendFieldInfos is true; otherwise the
	 * object keeps its default empty list.
	 */
	public SearchIndexJSON getJSONObject(SearchIndexJson searchIndex, boolean sendFieldInfos) {
		SearchIndexJSON json = new SearchIndexJSON();
		json.setName(searchIndex.getName());
		json.setId(searchIndex.getId());
		json.setEntries(0);
		if (sendFieldInfos) {
			json.setFieldInfos(searchIndex.getFieldInfos());
		}
		return json;
	}
	
	public List<SearchIndexJson> getSearchIndexForUser (OrganizationJson organization, int startIndex, int numIndexes ) {
		List<SearchIndexJson> allSearchIndexes = organization.getSearchIndexList();
		List<SearchIndexJson> indexList = new ArrayList<SearchIndexJson>();
		
		// numIndexes is used as an exclusive end position, not as a count. For example, startIndex
		// 2, numIndexes 5 and a list of size 3 yields only position 2, because positions 3 and 4
		// fail the size check and are skipped.
		for ( int n = startIndex; n < numIndexes; n++ ) {
			if ( n + 1 > allSearchIndexes.size() ) continue;
			SearchIndexJson searchIndexJson = allSearchIndexes.get(n);
			indexList.add(searchIndexJson);
		}
		return indexList;
	}
	
	/**
	 * Finds the index inside the request's current organization, then fetches that index's owning
	 * organization fresh from the user node service by its organizationId. It returns null if the
	 * index is unknown or if the service call throws.
	 */
	public OrganizationJson getOrganizationJsonForIndex(HttpServletRequest req, String indexId, boolean useCache) {
		OrganizationJson currentOrganization = null;
		SearchIndexJson searchIndexJson = getSearchIndex(indexId, req, useCache);
		if ( searchIndexJson != null ) {
			String organizationId = searchIndexJson.getOrganizationId();
			try {
				UserNodeGetOrganizationResponseJson organizationResponse = UserNodeServiceClient.getOrganization(organizationId, true);
				currentOrganization = organizationResponse.getOrganizationJson();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		} else {
			log.warn("SearchIndexJson is null for :" + indexId);
		}
		return currentOrganization;
	}
	
}
