/*
 * Creates or edits a regex field extraction on one data collection and reports the resulting field
 * id or an error as JSON. The name, regex and dataCollectionId parameters are required. The
 * collection must be found in the current organization's search index list before the user node
 * service is called. An empty fieldId selects addFieldExtract; any other value selects
 * editFieldExtract.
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
import com.garnelin.http.user.node.json.UserNodeCreateFieldExtractionResponseJson;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreateFieldExtractRequestHandler extends RequestHandler{
    Logger log = Logger.getLogger(this.getClass().getName());
    private static CreateFieldExtractRequestHandler handler;
    private Gson gson = null;

    private CreateFieldExtractRequestHandler(){
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
        String fieldName = req.getParameter("name");
        String fieldRegex = req.getParameter("regex");
        String dataCollectionId = req.getParameter("dataCollectionId");
        String fieldId = req.getParameter("fieldId");
        
        CreateFieldExtractResponse response = new CreateFieldExtractResponse();
        
        // fieldId is not required here; it only decides between create and edit.
        if (StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(fieldRegex) || StringUtils.isEmpty(dataCollectionId)){
        	response.setError("Error, all required values not present.");
        }else{
			OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, false);
        	// This stays null unless dataCollectionId matches an index of this organization. The
        	// comparison below then fails, e.g. an id "abc" that is absent leaves null, so
        	// equals(null) is false and the request is refused.
        	String organizationId = null;
        	List<SearchIndexJson> searchIndexList = currentOrganization.getSearchIndexList();
    		for (SearchIndexJson searchIndex : searchIndexList){
    			if (searchIndex.getId().equals(dataCollectionId)){
    				organizationId = searchIndex.getOrganizationId();
    				break;
    			}
    		}
	    	if (!currentOrganization.getId().equals(organizationId)){
	        	response.setError("Can not modify data collection for another organization.");
	        }else{
				try {
					UserNodeCreateFieldExtractionResponseJson addFieldExtractResponseJson = null;
					// Null and "" both mean a new extraction; the empty fieldId is still passed
					// through to addFieldExtract.
					if (StringUtils.isEmpty(fieldId)){
						log.info("Creating fieldExtraction:"+fieldName);
						addFieldExtractResponseJson = UserNodeServiceClient.addFieldExtract(fieldId, fieldName, fieldRegex, dataCollectionId, organizationId);
					}else{
						log.info("Editing fieldExtraction:"+fieldName);
						addFieldExtractResponseJson = UserNodeServiceClient.editFieldExtract(fieldId, fieldName, fieldRegex, dataCollectionId, organizationId);
					}
					currentOrganization = UserManagerClient.getCurrentOrganization(req, false);
					if (addFieldExtractResponseJson.getError() != null){
						response.setError("Error adding field extract");
					}else{
						// The first id in the returned list becomes the field id. An empty list
						// throws here, and the catch turns that into the generic error.
						response.setFieldId(addFieldExtractResponseJson.getFieldIdList().get(0));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					response.setError("Error adding field extract");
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

    public static CreateFieldExtractRequestHandler getInstance(){
        if (handler == null){
            handler = new CreateFieldExtractRequestHandler();
        }
        return handler;
    }
}
