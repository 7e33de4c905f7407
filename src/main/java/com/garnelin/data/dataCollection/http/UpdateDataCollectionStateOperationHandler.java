/*
 * Pauses or resumes a data collection for an admin user. The operation parameter "PAUSE" or
 * "CONTINUE" selects the state constant sent to the user node service along with the collection id
 * and organization id. The response carries a message announcing the request and any error the
 * user node reports, serialized as JSON.
 */
package com.garnelin.data.dataCollection.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Constants;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeDataCollectionOperationResponseJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UpdateDataCollectionStateOperationHandler extends RequestHandler {
	Logger log = Logger.getLogger(this.getClass().getName());
	private static UpdateDataCollectionStateOperationHandler handler;
	private Gson gson = null;
	
	private UpdateDataCollectionStateOperationHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		String id = req.getParameter("id");
		String dataCollectionOperation = req.getParameter("operation");
		
		UpdateDataCollectionOperationStateResponse response = new UpdateDataCollectionOperationStateResponse();
		UserJson currentUser = UserManagerClient.getCurrentUser(req, true);
        // The else branch means no lookup or remote call happens for non-admins.
        if (!currentUser.getPermissions().isAdmin()){
        	log.warn("Attempt to perform operation without permission. user:"+currentUser.getPersistanceId()+" email:"+currentUser.getEmail());
        	response.setError("Permission Denied");
        }else{
        	try {
            	// If id or operation is missing, nothing is sent and the response has no error or
            	// message.
            	if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(dataCollectionOperation)){
        			OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
        			
    	        	UserNodeDataCollectionOperationResponseJson updateDataCollectionStateResponse = null;
    	        	// Matching is exact and case-sensitive. Any other value reaches the catch
    	        	// below, which reports "error trying to" plus that value, e.g. "error trying
    	        	// to resume".
    	        	if (dataCollectionOperation.equals("PAUSE")){
    	        		updateDataCollectionStateResponse = UserNodeServiceClient.updateDataCollectionState(id, currentOrganization.getId(), Constants.DATA_COLLECTION_PAUSED);
    	        		// The message is set before the reply is checked, so an error response
    	        		// still carries it.
    	        		response.setMessage("Pause requested.");
    	        	}else if (dataCollectionOperation.equals("CONTINUE")){
    	        		updateDataCollectionStateResponse = UserNodeServiceClient.updateDataCollectionState(id, currentOrganization.getId(), Constants.DATA_COLLECTION_CONTINUE);
    	        		response.setMessage("Activation requested.");
    	        	}
    	        	if (updateDataCollectionStateResponse.getError() != null){
    	        		// The user node's error text is passed through unchanged.
    	        		response.setError(updateDataCollectionStateResponse.getError());
    	        	}
            	}
			} catch (Exception e) {
				e.printStackTrace();
				response.setError("error trying to "+dataCollectionOperation);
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
	
	/**
	 * Creates the shared instance on first use and returns the same one afterwards.
	 */
	public static UpdateDataCollectionStateOperationHandler getInstance(){
        if (handler == null){
            handler = new UpdateDataCollectionStateOperationHandler();
        }
        return handler;
    }
}
