/*
 * Handles a request to create a named data collection in the caller's organization and writes the
 * outcome as JSON. The caller must be an admin, and the name must not match any existing search
 * index in the organization. Only then is the user node service asked to create the collection.
 * Its id, message or error is placed in a CreateDataCollectionResponse and serialized with Gson.
 * One shared instance is handed out through getInstance.
 */
package com.garnelin.data.dataCollection.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataCollectionResponseJson;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CreateDataCollectionRequestHandler extends RequestHandler{
    Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Shared instance, created by getInstance on its first call.
     */
    private static CreateDataCollectionRequestHandler handler;
    /**
     * Built once in the constructor and reused for every response this instance writes.
     */
    private Gson gson = null;

    private CreateDataCollectionRequestHandler(){
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
        String name = req.getParameter("name");
        log.info("Creating data collection:"+name);
        
        CreateDataCollectionResponse response = new CreateDataCollectionResponse();
        UserJson currentUser = UserManagerClient.getCurrentUser(req, false);
        // A non-admin only gets an error set here, with no return; the creation block below is
        // skipped because it requires response.getError() to still be null.
        if (!currentUser.getPermissions().isAdmin()){
        	log.warn("Attempt to perform operation without permission. user:"+currentUser.getPersistanceId()+" email:"+currentUser.getEmail());
        	response.setError("Permission denied");
        }
        
        // With no name parameter, nothing is created and the response has neither an error nor a
        // message.
        if (name != null && response.getError() == null){
        	OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, false);
        	boolean error = false;
        	List<SearchIndexJson> searchIndexList = currentOrganization.getSearchIndexList();
        	// Names are compared with equals, so the match is exact and case-sensitive: an
        	// existing "logs" blocks "logs" but not "Logs". The first match ends the scan.
        	for (SearchIndexJson searchIndex : searchIndexList){
        		if (searchIndex.getName().equals(name)){
        			error = true;
        			response.setError("Data collection with same name already exists.");
        			break;
        		}
        	}
        	
        	if (!error){
	        	try {
					UserNodeCreateDataCollectionResponseJson createDataCollectionResponse = UserNodeServiceClient.createDataCollection(name,currentOrganization.getId());
					// A null error from the user node counts as success.
					if (createDataCollectionResponse.getError() == null){
						response.setDataCollectionId(createDataCollectionResponse.getDataCollectionId());
						response.setMessage("New data collection created.");
					}else{
						response.setError(createDataCollectionResponse.getError());
						// For this error code the message adds the limit from the returned
						// organization, e.g. a limit of 5 gives "Maximum allowed data collections
						// is 5".
						if (createDataCollectionResponse.getError().equals("maxDataCollectionLimitReached")){
							response.setMessage("Maximum allowed data collections is "+createDataCollectionResponse.getOrganizationJson().getMaxSearchIndexesAllowed());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					response.setError("Error creating data collection.");
				}
        	}
        }
        
        String json = gson.toJson(response);
        log.debug(json);
        res.setContentType("javascript/json");
        // A failure to write the body is only logged, since the response cannot carry its own
        // error.
        try {
            res.getWriter().write(json);
        } catch (IOException e) {
            log.error(e.getMessage(),e);
        }
    }

    public static CreateDataCollectionRequestHandler getInstance(){
        if (handler == null){
            handler = new CreateDataCollectionRequestHandler();
        }
        return handler;
    }
}
