/*
 * Handles one kind of search-options update: a change to a data collection's x-axis data type,
 * chosen when stateType equals xAxisDataTypeState. It finds that collection's state in the user's
 * search options by dataCollectionId and replaces the type only when the requested name differs.
 * It then answers with a JSON SaveSearchOptionsStateResponse.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.garnelin.data.searchoptions.http.SearchOptionsDataCollectionState;
import com.garnelin.data.searchoptions.http.XAxisDataType;
import com.garnelin.http.SearchUserState;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This controller stores state associated with the search options page. For example the user is allowed
 * to change the x axis data type of a data collection.
 *
 */
public class SaveSearchOptionsStateRequestHandler extends RequestHandler{
	
	Logger logger = Logger.getLogger(this.getClass().getName());
	private static RequestHandler handler;
	private Gson gson = new Gson();
	
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		
		SaveSearchOptionsStateResponse response = new SaveSearchOptionsStateResponse();
		
		String stateType = req.getParameter("stateType");
		// Any other stateType, or none, skips straight to sending the response untouched.
		if(stateType != null && stateType.equals("xAxisDataTypeState")){
			String dataCollectionId = req.getParameter("dataCollectionId");
			String xAxisDataTypeStr = req.getParameter("dataType");
			
			SearchOptionsDataCollectionState 
				dataCollectionState = state.getSearchOptionsState().getSearchOptionsDataCollectionStateForIndex(dataCollectionId);
			
			if(dataCollectionState != null){
				
				// Compares by enum constant name, so dataType must match a constant name exactly,
				// and valueOf throws IllegalArgumentException for any other name. For example, a
				// request naming the type already stored leaves the response unchanged, though the
				// info log still reports the setting.
				if(!dataCollectionState.getxAxisDataType().name().equals(xAxisDataTypeStr)){
					//the state has changed so report this in the response
					dataCollectionState.setxAxisDataType(XAxisDataType.valueOf(xAxisDataTypeStr));
					response.setStateChanged(true);
				}
				log.info("Setting xAxisDataType for index:" + dataCollectionId + " to:" + xAxisDataTypeStr);		
			}
			else{
				log.warn("No datacollection state found for index:" + dataCollectionId);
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
	
    public static  RequestHandler getInstance(){
    	
    	if(handler == null){
    		handler = new SaveSearchOptionsStateRequestHandler();
    	}
    	return handler;
    }

}
