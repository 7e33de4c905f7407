/*
 * Marks chart result boxes of the last request as hidden or shown by writing a "hidden" metadata
 * value. "show" sets "false" on every non-null entry; any other operation sets "true", except that
 * a "hide" with a chartInfoId skips the matching entry. When only one non-null entry exists it
 * always receives the value, even if it was skipped.
 */
package com.garnelin.http.handler;

import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.ResultDataList;
import com.garnelin.http.SearchUserState;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/*
 This is used to show / hide the chart info state result box shown. 
 */
public class ShowHideChartInfoStateRequestHandler extends RequestHandler {
    Logger logger = Logger.getLogger(getClass().getName());
    private static RequestHandler handler = null;
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res, String action) {
       
       ResultDataList<ResultDataAndChartInfoState> resultDataAndStateList = state.getResultDataAndStateList(state.getLastRequestCount());
       
       String chartInfoId = req.getParameter("chartInfoId");
       String operation = req.getParameter("operation");
       
       // Any operation other than "show" writes "true"; a missing operation parameter makes equals
       // throw.
       String hiddenStr = "true";
       
       if(operation.equals("show")) {
           hiddenStr = "false";
       }
       
       ResultDataAndChartInfoState rdcis = null;
       ResultDataAndChartInfoState nonNullRdcis = null;
       int numChartInfos = 0;
       
       for (Iterator iterator = resultDataAndStateList.iterator(); iterator.hasNext();) {
          rdcis = (ResultDataAndChartInfoState) iterator.next();
           if(rdcis != null) {
               nonNullRdcis = rdcis;
               numChartInfos++;
              
               if(operation.equals("hide") && chartInfoId != null) {
                   if(rdcis.getChartInfoId().equals(chartInfoId)) {
                       continue;
                   }
               }
               
               rdcis.getChartInfoStateHolder().addMetaData("hidden", hiddenStr);
           }
       }
       
       // A sole entry skipped by a "hide" still receives the value here, so it becomes hidden as
       // well.
       if(numChartInfos == 1) { // With a single chart info, apply the state to it as well
           if(nonNullRdcis != null) {
               nonNullRdcis.getChartInfoStateHolder().addMetaData("hidden", hiddenStr);
           }
       }
    }

    public static RequestHandler getInstance() {
        if(handler == null) {
            handler = new ShowHideChartInfoStateRequestHandler();
        }
        
        return handler;
    }
}
