/*
 * Deletes one shard of an organization's search index in response to an HTTP request, and always
 * answers with a JSON response object. The request must come from an admin user, and the index is
 * found by its id in the current organization's index list. Default indexes are never touched.
 * Failures are reported through the response's error field, not through the HTTP status.
 */
package com.garnelin.data.dataCollection.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DeleteDataCollectionShardRequestHandler extends RequestHandler {
	Logger log = Logger.getLogger(this.getClass().getName());
	private static DeleteDataCollectionShardRequestHandler handler;
	private Gson gson = null;
	
	/**
	 * Private so that callers obtain the handler through getInstance, and one Gson instance is
	 * reused for every response.
	 */
	private DeleteDataCollectionShardRequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		String searchIndexId = req.getParameter("searchIndexId");
		String shardId = req.getParameter("shardId");
		log.info("Deleting id:"+searchIndexId);
		
		
		DeleteDataCollectionResponse response = new DeleteDataCollectionResponse();
		UserJson currentUser = UserManagerClient.getCurrentUser(req, true);
        // A non-admin user gets an error set here, which makes the check below skip the deletion,
        // but the response is still written.
        if (!currentUser.getPermissions().isAdmin()){
        	response.setError("Permission denied");
        	log.warn("Attempt to perform operation without permission. user:"+currentUser.getPersistanceId()+" email:"+currentUser.getEmail());
        	
        }
        
        // When searchIndexId is absent, nothing is deleted and the response carries no error.
        if (searchIndexId != null && response.getError() == null){
			OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
			List<SearchIndexJson> searchIndexList = currentOrganization.getSearchIndexList();
			SearchIndexJson indexJson = null;
    		// The first index whose id matches wins, and indexJson stays null when none does.
    		for (SearchIndexJson searchIndex : searchIndexList){
    			if (searchIndex.getId().equals(searchIndexId)){
    				indexJson = searchIndex;
    				break;
    			}
    		}
    		// An unknown id or a default index is silently ignored, with no error set.
    		if (indexJson != null && !indexJson.isDefaultIndex()){
    			HostInfoJson hostInfoJson = currentOrganization.getDataHubs().get(0);
	        	// Any exception from the deletion is reduced to one generic error message, and
	        	// shardId is passed on exactly as received, possibly null.
	        	try {
					SearchEngineClientManager.getInstance().deleteSearchIndexShard(indexJson, currentOrganization, shardId);
				} catch (Exception e) {
					e.printStackTrace();
					response.setError("Failed to delete data collection shard");
				}
    		}
        }
        
        // This runs on every path, so the client must inspect the error field to learn the
        // outcome.
        String json = gson.toJson(response);
        log.debug(json);
        res.setContentType("javascript/json");
        try {
            res.getWriter().write(json);
        } catch (IOException e) {
            log.error(e.getMessage(),e);
        }
	}
	
	/**
	 * The handler is created lazily on the first call, and the same instance is returned
	 * afterwards.
	 */
	public static DeleteDataCollectionShardRequestHandler getInstance(){
        if (handler == null){
            handler = new DeleteDataCollectionShardRequestHandler();
        }
        return handler;
    }

}
