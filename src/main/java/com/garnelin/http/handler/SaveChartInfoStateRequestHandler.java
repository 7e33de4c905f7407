/*
 * Records whether one chart is hidden. It resolves the chart's ResultDataAndChartInfoState from
 * the user's search state using the chartInfoId parameter, then stores the hidden parameter in
 * that chart's metadata; no response body is written.
 */
package com.garnelin.http.handler;

import com.garnelin.data.MetaDataHolder;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.SearchUserState;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SaveChartInfoStateRequestHandler extends RequestHandler{
	
	Logger logger = Logger.getLogger(this.getClass().getName());
	private static RequestHandler handler;

	
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		
		String chartInfoId = req.getParameter("chartInfoId");
		String hidden = req.getParameter("hidden");
		log.debug("Save chart info state: " + hidden);
		
		// The hidden value is stored as sent, without parsing, so it is null when the parameter is
		// absent.
		ResultDataAndChartInfoState rdc = IndexUtil.getResultDataAndChartInfoState(state, chartInfoId);
		MetaDataHolder metaDataHolder = rdc.getChartInfoStateHolder();
		//keep the chart's hidden flag in the chart info state holder
		metaDataHolder.addMetaData("hidden", hidden);
		
	}
	
    /**
     * Creates the handler on the first call and returns that same instance afterwards.
     */
    public static  RequestHandler getInstance(){
    	
    	if(handler == null){
    		handler = new SaveChartInfoStateRequestHandler();
    	}
    	return handler;
    }

}
