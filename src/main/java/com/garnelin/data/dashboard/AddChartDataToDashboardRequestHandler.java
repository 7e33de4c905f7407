/*
 * Saves the session's most recent search results as a chart item and attaches it to a dashboard or
 * report. handleRequest reads the parameters and runs a permission check through
 * DashboardUtil.canAddToDashboard. It then checks that cached results exist and builds a
 * DashboardChartDataJson, giving it a default name when none was set. The item is created through
 * DashboardManagerClient and then linked to the dashboard. Any exception becomes a generic error.
 * The response is written as JSON on every path.
 */
package com.garnelin.data.dashboard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.ChartDataHolder;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.dashboard.DashboardChartDataType;
import com.garnelin.http.user.node.dashboard.DashboardUtil;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.DashboardOperationResponseJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AddChartDataToDashboardRequestHandler extends RequestHandler{
	Logger log = Logger.getLogger(AddChartDataToDashboardRequestHandler.class);
	Gson gson = null;	
	Configuration configuration = Configuration.getInstance();
	private static RequestHandler requestHandler;
	public AddChartDataToDashboardRequestHandler(){
		GsonBuilder b = new GsonBuilder();
		gson = b.create();
	}
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		
		String dashboardId = req.getParameter("id");
		String itemName = req.getParameter("itemName");
		String desc = req.getParameter("desc");
		String isReport = req.getParameter("isReport");
		// A description longer than 300 characters is cut to its first 300; a 450-character text
		// keeps characters 0 to 299.
		if(desc!=null && desc.length()>300){
			desc = desc.substring(0,300);
		}
		// A missing or empty itemName becomes "", so the default-naming step below can still
		// apply.
		if(StringUtils.isEmpty(itemName)){
			itemName="";
		}
		OrganizationJson orgJson = UserManagerClient.getCurrentOrganization(req, false);
		AddToDashboardJsonResponse response = new AddToDashboardJsonResponse();
		try {
			String dashBoardChartDataId;
			// The exact value "true" selects the report check; "false" or any other text selects
			// the dashboard check.
			if(isReport.equals("true")){
				// Nothing is read from a return value here; the later isError() test sees only
				// what this call or the results check writes into response.
				DashboardUtil.canAddToDashboard(dashboardId,orgJson,response,"report");
			}else{
				DashboardUtil.canAddToDashboard(dashboardId,orgJson,response,"dashboard");
			}
			// Only the results cached under the session's last request count are considered.
			List<ResultDataAndChartInfoState> resultDataAndStateList = state.getCachedResultAndState(state.getLastRequestCount());
			boolean resultsPresent = checkIfResultsPresent(resultDataAndStateList);
			if(!resultsPresent){
				response.setError(true);
				response.setErrorMessage("No results to save.");
			}
			
			// Creation and linking run only when neither the permission check nor the results
			// check flagged an error.
			if (!response.isError()) {
                UserJson user = state.getUser();
                OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
                ChartDataHolder holder = state.getLastChartDataHolder();
                DashboardChartDataJson createDashboardChartDataJson = DashboardManagerClient.createDashboardChartDataJson(resultDataAndStateList,user, holder,itemName, desc);
                // The time period always comes from the configured default, replacing whatever
                // createDashboardChartDataJson set.
                createDashboardChartDataJson.setTimePeriod(configuration.getDefaultDashboardChartDataInterval());
                // Default name: "Chart :" plus at most 18 characters of the first query's original
                // search string. "status:error AND host:web01" gives "Chart :status:error AND h".
                // With no query or an empty string, the name is just "Chart". The type is set to
                // CHART only in this branch.
                if (StringUtils.isEmpty(createDashboardChartDataJson.getName())) {
                    if(!createDashboardChartDataJson.getSearchQueryList().isEmpty()){
                        SearchQuery searchQuery = createDashboardChartDataJson.getSearchQueryList().get(0);
                        String searchString = searchQuery.getParsedObj().getOriginalSearchString();
                        if (!StringUtils.isEmpty(searchString)) {
                            if(searchString.length()>18){searchString = searchString.substring(0,18);}
                            createDashboardChartDataJson.setName("Chart :" + searchString);
                        }else{
                            createDashboardChartDataJson.setName("Chart");
                        }
                    }else{
                        createDashboardChartDataJson.setName("Chart");
                    }                    
                    createDashboardChartDataJson.setType(DashboardChartDataType.CHART);
                }
                
                 // An error string in the reply is turned into an exception, so the link call
                 // below is skipped and the generic error message is returned.
                 DashboardOperationResponseJson createDashboardChartDataResponse = DashboardManagerClient.createDashboardChartData(createDashboardChartDataJson,currentOrganization.getId());
                 if (createDashboardChartDataResponse.getError() != null) {
                     throw new Exception(createDashboardChartDataResponse.getError());
                 }
                 dashBoardChartDataId = createDashboardChartDataResponse.getDashBoardChartDataId();
                 DashboardManagerClient.addDashboardChartDataToDashboard(dashboardId, dashBoardChartDataId, currentOrganization.getId(),null);
                 // The ids are set on the response only after both the create call and the link
                 // call have returned.
                 response.setDashboardChartDataId(dashBoardChartDataId);
                 response.setDashboardId(dashboardId);
             }
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ErrorCreatingReport.");
			response.setError(true);
			response.setErrorMessage("Error adding chart to dashboard.");
		}
		// Serialization runs after the try block, so error responses are written too.
		String jsonStr = gson.toJson(response);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		}
		

	}
	/**
	 * Returns true as soon as one entry is non-null. An empty list, or one holding only nulls,
	 * gives false.
	 */
	private boolean checkIfResultsPresent(List<ResultDataAndChartInfoState> resultDataAndStateList) {
		for(ResultDataAndChartInfoState resultDataAndChartInfoState:resultDataAndStateList){
		    if(resultDataAndChartInfoState!=null){
		        return true;
            }
		}
		return false;
	}
    /**
     * The shared instance is created on the first call; later calls return that same object.
     */
    public static RequestHandler getInstance() {
        if(requestHandler==null){
            requestHandler= new AddChartDataToDashboardRequestHandler();
        }
        return requestHandler;
    }

}
