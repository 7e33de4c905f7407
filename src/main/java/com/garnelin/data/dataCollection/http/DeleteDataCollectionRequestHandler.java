/*
 * Deletes a data collection and its backing resources on behalf of an admin user. The collection
 * is looked up by id in the organization's search index list; unknown ids and the default index
 * are skipped without an error. Deletion runs in order: the user node record, then the data hub
 * queue, then the search index. A failure at any step stops the later steps and reports a single
 * error.
 */
package com.garnelin.data.dataCollection.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class DeleteDataCollectionRequestHandler extends RequestHandler {
	Logger log = Logger.getLogger(this.getClass().getName());
	private static DeleteDataCollectionRequestHandler handler;
	private Gson gson = null;
	/**
	 * Client taken from HttpClientConnectionManager's data hub client and passed to the queue
	 * deletion call.
	 */
	private CloseableHttpClient httpClient;
	
	private DeleteDataCollectionRequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		httpClient = HttpClientConnectionManager.dataHubClient;
	}
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		String id = req.getParameter("id");
		log.info("Deleting id:"+id);
		
		
		DeleteDataCollectionResponse response = new DeleteDataCollectionResponse();
		UserJson currentUser = UserManagerClient.getCurrentUser(req, true);
        if (!currentUser.getPermissions().isAdmin()){
        	response.setError("Permission denied");
        	log.warn("Attempt to perform operation without permission. user:"+currentUser.getPersistanceId()+" email:"+currentUser.getEmail());
        	
        }
        
        // The permission error set above also blocks this whole block, since it needs getError()
        // to be null.
        if (id != null && response.getError() == null){
			OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
			List<SearchIndexJson> searchIndexList = currentOrganization.getSearchIndexList();
			SearchIndexJson indexJson = null;
    		for (SearchIndexJson searchIndex : searchIndexList){
    			if (searchIndex.getId().equals(id)){
    				indexJson = searchIndex;
    				break;
    			}
    		}
    		// An id that is not found, or the default index, leaves the response without an error.
    		if (indexJson != null && !indexJson.isDefaultIndex()){
    			// The first listed data hub receives the queue deletion, so the organization needs
    			// at least one hub. This lookup runs before the try.
    			HostInfoJson hostInfoJson = currentOrganization.getDataHubs().get(0);
	        	try {
	        		
					// A null reply is turned into an exception, so the queue and index steps are
					// skipped and the catch sets the error.
					if (UserNodeServiceClient.deleteDataCollection(indexJson.getId(),currentOrganization.getId()) == null) {
						throw new Exception("User node did not delete data collection " + indexJson.getId());
					}
					
					String indexNameNormalized = indexJson.getName();
		    		indexNameNormalized = DataHubUtil.getNormalizedDataCollectionName(indexNameNormalized);
					// The queue id is derived from the normalized name together with the
					// organization's tape main disk, id and anonymous flag. The deletion call
					// below still receives the raw name.
					String queueId = DataHubQueueManager.getTapeId(currentOrganization.getTapeMainDisk(),indexNameNormalized,currentOrganization.getId(), currentOrganization.isAnonymous());
					// The hub address is host and port joined by a colon, e.g. "hub1" and 8080
					// give "hub1:8080". The token comes from the organization id.
					DataHubClient.deleteQueue(queueId, EncryptUtil.getAuthToken(currentOrganization.getId()), indexJson.getName(), hostInfoJson.getHostName()+":"+hostInfoJson.getPort(), httpClient);
					
					// Index removal comes last, after the user node and queue deletions have
					// succeeded.
					SearchEngineClientManager.getInstance().deleteSearchIndex(indexJson, currentOrganization);
					currentOrganization = UserManagerClient.getCurrentOrganization(req, false);
					currentUser = UserManagerClient.getCurrentUser(req, false);
				} catch (Exception e) {
					e.printStackTrace();
					response.setError("Failed to delete data collection");
				}
    		}
        }
        
        String json = gson.toJson(response);
        log.debug(json);
        res.setContentType("javascript/json");
        try {
            res.getWriter().write(json);
        } catch (IOException e) {
            log.error(e.getMessage(),e);
        }
	}
	
	public static DeleteDataCollectionRequestHandler getInstance(){
        if (handler == null){
            handler = new DeleteDataCollectionRequestHandler();
        }
        return handler;
    }

}
