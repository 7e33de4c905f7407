/*
 * Removes a field extraction from a data collection after confirming that the collection belongs
 * to the current organization. The result is reported as JSON in a plain
 * UserNodeServiceResponseJson, which carries only an error.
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
import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DeleteFieldExtractRequestHandler extends RequestHandler {
	Logger log = Logger.getLogger(this.getClass().getName());
	private static DeleteFieldExtractRequestHandler handler;
	private Gson gson = null;
	
	private DeleteFieldExtractRequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		String id = req.getParameter("id");
		String dataCollectionId = req.getParameter("dataCollectionId");
		log.info("Deleting fieldExtraction:"+id);
		
		
		UserNodeServiceResponseJson response = new UserNodeServiceResponseJson();
        
		OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
		// This stays null when dataCollectionId is absent or unknown. A null id never matches,
		// because getId().equals(null) is false, so the ownership check below refuses the request.
		String organizationId = null;
    	List<SearchIndexJson> searchIndexList = currentOrganization.getSearchIndexList();
		for (SearchIndexJson searchIndex : searchIndexList){
			if (searchIndex.getId().equals(dataCollectionId)){
				organizationId = searchIndex.getOrganizationId();
				break;
			}
		}
    	// Ownership is checked before the id. A request with an unknown collection and no id
    	// therefore gets the ownership error.
    	if (!currentOrganization.getId().equals(organizationId)){
        	response.setError("Can not modify data collection for another organization.");
        }else if (!StringUtils.isEmpty(id)){
        	try {
        		
				// Success is assumed unless this call throws.
				UserNodeServiceClient.deleteFieldExtract(id, dataCollectionId, organizationId);
			} catch (Exception e) {
				e.printStackTrace();
				response.setError("Error deleting field extract.");
			}
        }else{
        	// Reached when the ownership check passes but id is null or empty.
        	response.setError("Error, all required values not present.");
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
	
	public static DeleteFieldExtractRequestHandler getInstance(){
        if (handler == null){
            handler = new DeleteFieldExtractRequestHandler();
        }
        return handler;
    }
}
