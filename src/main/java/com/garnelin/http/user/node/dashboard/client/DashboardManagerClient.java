/*
 * Builds dashboard, chart-data and alert requests as JSON objects, serializes them with one shared
 * Gson and sends them through UserNodeServiceClient.postData under the "/usernode" path. Each call
 * is addressed by an organization id, an action name and an operation name. Where a method returns
 * a response, the reply string is parsed back with the same Gson into the matching response type.
 * The auth-aware helpers first resolve the organization, either from the session or from an "auth"
 * request parameter via DashboardUtil, and then delegate to the id-based calls.
 * createDashboardChartDataJson builds a chart-data item locally without contacting the server, and
 * createDashboardChartData is the call that sends such an item.
 */
package com.garnelin.http.user.node.dashboard.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.ChartDataHolder;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Constants;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.dashboard.DashboardUtil;
import com.garnelin.http.user.node.dashboard.alert.AlertOperation;
import com.garnelin.http.user.node.dashboard.alert.AlertsOperationRequestJson;
import com.garnelin.http.user.node.dashboard.alert.AlertsOperationResponseJson;
import com.garnelin.http.user.node.dashboard.alerts.AlertInfo;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;
import com.garnelin.http.user.node.dashboard.json.AddChartItemToDashboardOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.CreateChartDataItemDashboardOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.CreateDashboardOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.DashboardJson;
import com.garnelin.http.user.node.dashboard.json.DashboardOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.DashboardOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.GetAllDashboardsOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.GetAllDashboardsOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardChartDataRequestJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardChartDataResponseJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.MoveDashBoardChartDataItemOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.UpdateChartDataItemDashboardOperationRequestJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DashboardManagerClient {
    static Logger log = Logger.getLogger(DashboardManagerClient.class);
    /**
     * A single Gson with default settings, built once in the static block below and used for every
     * serialization and parse in this class.
     */
    private static Gson gson = null;
    static {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    /**
     * Sends the name, the owning user id and the report flag as one createDashboard operation,
     * with isReport carried in the request's addToReport field, and returns the parsed
     * DashboardOperationResponseJson.
     */
    public static DashboardOperationResponseJson createDashboard(String name,String organizationId,String userId,boolean isReport) throws Exception{
        log.debug("Creating dashboard:" + name + " organization: " + organizationId);
        CreateDashboardOperationRequestJson requestJson = new CreateDashboardOperationRequestJson();
        requestJson.setDashboardName(name);
        requestJson.setUserId(userId);
        requestJson.setAddToReport(isReport);
        String json = gson.toJson(requestJson);
        String action = "dashboardOperation";
        String operation = "createDashboard";
        try{
            // The organization id is passed to postData separately from the JSON body.
            // "dashboardOperation" groups all dashboard calls, and the operation string names the
            // specific one, so both strings are part of what the user node receives.
            String responseStr = UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
            // An empty reply string makes Gson return null, which is handed straight back to the
            // caller.
            DashboardOperationResponseJson responseJson = gson.fromJson(responseStr, DashboardOperationResponseJson.class);
            return responseJson;
        }
        catch(Exception e){
            // Prints the trace and rethrows, so the caller still receives the original exception;
            // nothing is retried or wrapped.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends a whole chart-data item, such as one built by createDashboardChartDataJson, inside the
     * request. dashChartDataJson must not be null, because its id is read for the log line before
     * anything is sent.
     */
    public static DashboardOperationResponseJson createDashboardChartData(DashboardChartDataJson dashChartDataJson, String organizationId) throws Exception{
        log.debug("Creating dashboard chartData:" + dashChartDataJson.getId() + " organization: " + organizationId);
        CreateChartDataItemDashboardOperationRequestJson requestJson = new CreateChartDataItemDashboardOperationRequestJson();
        requestJson.setDashboardChartDataJson(dashChartDataJson);
        String json = gson.toJson(requestJson);
        String action = "dashboardOperation";
        String operation = "createDashboardChartData";
        try{
            String responseStr = UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
            DashboardOperationResponseJson responseJson = gson.fromJson(responseStr, DashboardOperationResponseJson.class);
            return responseJson;
        }
        catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * Fetches one dashboard by id from the given organization and returns the parsed
     * GetDashboardOperationResponseJson.
     */
    public static GetDashboardOperationResponseJson getDashboard(String id,String organizationId) throws Exception{
        log.debug("Get dashboard:" + id + " organization: " + organizationId);
        DashboardOperationRequestJson requestJson = new DashboardOperationRequestJson();
        GetDashboardOperationResponseJson responseJson = null;
        requestJson.setDashboardId(id);
        String json = gson.toJson(requestJson);
        String action = "dashboardOperation";
        String operation = "getDashboard";
        try{
            String responseStr = UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
            responseJson = gson.fromJson(responseStr, GetDashboardOperationResponseJson.class);
            return responseJson;
        }
        catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }

	/**
	 * Returns only the dashboard part of the getDashboard response.
	 */
	public static DashboardJson getDashboardJson(String id, String organizationId)
			throws Exception {
		return getDashboard(id, organizationId).getDashboardJson();		
	}

	/**
	 * Resolves the organization from the session or the auth parameter first, so the dashboard is
	 * looked up in that organization rather than in one chosen by the caller.
	 */
	public static DashboardJson getDashboardWithAuthCheck(String id, HttpServletRequest request)
			throws Exception {
		OrganizationJson currentOrganization = getOrganizationWithAuthCheck(request);
		GetDashboardOperationResponseJson dashboard = getDashboard(id, currentOrganization.getId());
		return dashboard.getDashboardJson();
	}

    /**
     * Fetches several dashboards in one getAllDashboards call. The ids are copied into the
     * request's own list, so dashboardIds itself is not changed; a null list would make addAll
     * throw NullPointerException.
     */
    public static GetAllDashboardsOperationResponseJson getDashboards(List<String> dashboardIds,String organiationId) throws Exception{
        log.debug("Get dashboard:" + dashboardIds);
        GetAllDashboardsOperationRequestJson allDashboardsRequest = new GetAllDashboardsOperationRequestJson();
        GetAllDashboardsOperationResponseJson allDashboardsResponse = null;
        allDashboardsRequest.getDashboardrIds().addAll(dashboardIds);
        String operation = "getAllDashboards";
        String json = gson.toJson(allDashboardsRequest);
        String action = "dashboardOperation";
        try{
            String responseStr = UserNodeServiceClient.postData(organiationId, json, action, operation,"/usernode");
            allDashboardsResponse = gson.fromJson(responseStr, GetAllDashboardsOperationResponseJson.class);
            return allDashboardsResponse;
        }
        catch(Exception e){
            e.printStackTrace();
            throw e;
        }

    }

	/**
	 * Picks the organization in one of two ways. With no auth parameter, an empty one, or the
	 * literal text "null", it asks UserManagerClient for the session organization. Otherwise
	 * DashboardUtil extracts an organization id from the request's auth value and that
	 * organization is fetched from the user node. A failure in that fetch is printed and turned
	 * into a null return.
	 */
	public static OrganizationJson getOrganizationWithAuthCheck(HttpServletRequest request) {
		
	
		String auth = request.getParameter("auth");
        OrganizationJson currentOrganization = null;
		// The string comparison catches a client that sends auth=null as text, which would
		// otherwise go down the token path below.
		if (StringUtils.isEmpty(auth) || auth.equals("null"))
		{
			currentOrganization = UserManagerClient.getCurrentOrganization(request, true);
		}
		else {
            
            String orgId = DashboardUtil.getOrganizationIdFromAuth(request);
            try {
                currentOrganization = UserNodeServiceClient.getOrganization(orgId, true).getOrganizationJson();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
		}
		return currentOrganization;
	}

	/**
	 * With an auth parameter present, returns the dashboards fetched for the single dashboard id
	 * carried in auth; without one, returns the current user's list. filterByUser is passed on as
	 * the report-list switch of getAllDashboardsForCurrentUser and plays no part in the auth
	 * branch.
	 */
	public static List<DashboardJson> getAllDashboardsWithAuthCheck(
			HttpServletRequest request, boolean filterByUser) {
	    // Only presence is tested here, so auth="" or auth="null" still enters this branch, where
	    // getOrganizationWithAuthCheck then falls back to the session organization.
	    if(request.getParameter("auth") != null){
	        OrganizationJson organization = getOrganizationWithAuthCheck(request);
            // A null organization, returned when the token lookup failed, ends in an empty list
            // rather than a remote call.
            if(organization == null){
                return new ArrayList<DashboardJson>();
            }
            // The auth value yields one dashboard id, so exactly one id is requested in this
            // branch.
            String dashboardId = DashboardUtil.getdashboardIdFromAuth(request);
            List<String> dashboardIdList = new ArrayList<String>();
            dashboardIdList.add(dashboardId);
            try {
                GetAllDashboardsOperationResponseJson dashboardResponse = getDashboards(dashboardIdList, organization.getId());
                return dashboardResponse.getDashboardJsons();
            } catch (Exception e) {
                // The failure is printed and control falls through to the empty list at the end,
                // so the exception never reaches the caller.
                e.printStackTrace();
            }
            
	    }
	    else{
            return getAllDashboardsForCurrentUser(request, filterByUser);
	    }
	    return new ArrayList<DashboardJson>();
	    
	    
	}

    /**
     * Reads the id list stored on the current user, the report ids when reportDashboards is true
     * and the dashboard ids otherwise, then fetches them all from the session organization in one
     * getDashboards call.
     */
    public static List<DashboardJson> getAllDashboardsForCurrentUser(HttpServletRequest request, boolean reportDashboards) {
        OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(request,false);
        List<String> dashboardIds = null;
        UserJson currentUser = UserManagerClient.getCurrentUser(request, false);
        if(reportDashboards)
            dashboardIds = currentUser.getReportIdList();
        else
            dashboardIds = currentUser.getDashboardIdList();

        GetAllDashboardsOperationResponseJson dashboardsResponse = null;
        try {
            dashboardsResponse = getDashboards(dashboardIds, currentOrganization.getId());
        } catch (Exception e) {
            // A failed fetch leaves dashboardsResponse null, as does an empty reply parsed by
            // Gson. Both cases end in an empty list, never a null one.
            e.printStackTrace();
        }
        if(dashboardsResponse == null){
            return new ArrayList<DashboardJson>();
        }
        
        return dashboardsResponse.getDashboardJsons();
    }
	
	
	
	
	 /**
	  * Batch lookup used by the other getDashboardChartDataJson overloads. The ids are copied into
	  * the request, and the order and completeness of the returned list are whatever the server
	  * sends back.
	  */
	 public static GetDashboardChartDataResponseJson getDashboardChartDataJson(List<String> dashboardChartDataIds,String organizationId) throws Exception{
	        log.debug("Get dashboard chart data ids:" + dashboardChartDataIds + " organization: " + organizationId);
	        GetDashboardChartDataRequestJson requestJson = new GetDashboardChartDataRequestJson();
	        GetDashboardChartDataResponseJson responseJson = null;
	        requestJson.getDashboardChartDataIds().addAll(dashboardChartDataIds);
	        String json = gson.toJson(requestJson);
	        String action = "dashboardOperation";
	        String operation = "getDashboardChartData";
	        try{
	            String responseStr = UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
	            responseJson = gson.fromJson(responseStr, GetDashboardChartDataResponseJson.class);
	            return responseJson;
	        }
	        catch(Exception e){
	            e.printStackTrace();
	            throw e;
	        }
	    }

	    /**
	     * Single-id lookup: wraps the id in a one-element list, then returns the first item of the
	     * reply, or null when the reply list is empty. For example, asking for "c1" when the
	     * server answers with an empty list gives null.
	     */
	    public static DashboardChartDataJson getDashboardChartDataJson(String dashboardChartDataId,String organizationId) throws Exception{
	        log.debug("Get dashboard chart data id:" + dashboardChartDataId);
	        List<String> idList = new ArrayList<String>();
	        idList.add(dashboardChartDataId);
	        GetDashboardChartDataResponseJson dashboardChartDataJson = getDashboardChartDataJson(idList,organizationId);
	        List<DashboardChartDataJson> dashboardChartDataList = dashboardChartDataJson.getDashboardChartDataList();
	        if(!dashboardChartDataList.isEmpty()){
	            return dashboardChartDataList.get(0);
	        }
	        return null;
	    }

	    /**
	     * Same single-id lookup as the overload above, but the organization comes from
	     * getOrganizationWithAuthCheck, so a token request reads from the organization named in
	     * the token.
	     */
	    public static DashboardChartDataJson getDashboardChartDataJson(String dashboardChartDataId,
	            HttpServletRequest request) throws Exception {
	        
	        OrganizationJson organization = getOrganizationWithAuthCheck(request);
	        
	        log.debug("Get dashboard chart data id:" + dashboardChartDataId);
            List<String> idList = new ArrayList<String>();
            idList.add(dashboardChartDataId);
            GetDashboardChartDataResponseJson dashboardChartDataJson = getDashboardChartDataJson(idList, organization.getId());
            List<DashboardChartDataJson> dashboardChartDataList = dashboardChartDataJson.getDashboardChartDataList();
            if(!dashboardChartDataList.isEmpty()){
                return dashboardChartDataList.get(0);
            }
	        return null;
	    }

	    /**
	     * Fetches every chart-data item listed on the dashboard in one batch call, in the
	     * organization resolved from the request. The dashboard's own id list is passed as is.
	     */
	    public static List<DashboardChartDataJson> getDashboardChartDataJson(
	            DashboardJson dashboardJson, HttpServletRequest request) throws Exception {
	        OrganizationJson currentOrganization = getOrganizationWithAuthCheck(request);
            GetDashboardChartDataResponseJson dashboardChartDataJson = getDashboardChartDataJson(dashboardJson.getDashboardChartDataJsonIds(), currentOrganization.getId());
            return dashboardChartDataJson.getDashboardChartDataList();
	    }
	
	 /**
	  * Sends deleteDashboard with both the user id and the dashboard id. No reply is read, so
	  * success shows only as the absence of an exception.
	  */
	 public static void deleteDashboardFromUser(String id, String organizationId, String userid) throws Exception{
	        log.debug("Delete dashboard:" + id + " organization: " + organizationId);
	        DashboardOperationRequestJson requestJson = new DashboardOperationRequestJson();
	        requestJson.setUserId(userid);
	        requestJson.setDashboardId(id);
	        String json = gson.toJson(requestJson);
	        String action = "dashboardOperation";
	        String operation = "deleteDashboard";
	        try{
	            UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
	       
	        }
	        catch(Exception e){
	            e.printStackTrace();
	            throw e;
	        }
	    }
	 /**
	  * Like deleteDashboardFromUser but with no user id and its own operation name. The operation
	  * string is sent verbatim, so changing it here changes which operation the user node is asked
	  * to run.
	  */
	 public static void deleteDashboardFromOrganization(String id, String organizationId) throws Exception{
	        log.debug("Delete dashboard:" + id + " organization: " + organizationId);
	        DashboardOperationRequestJson requestJson = new DashboardOperationRequestJson();
	        requestJson.setDashboardId(id);
	        String json = gson.toJson(requestJson);
	        String action = "dashboardOperation";
	        String operation = "delteDashboardOrganization";
	        try{
	            UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
	       
	        }
	        catch(Exception e){
	            e.printStackTrace();
	            throw e;
	        }
	    }
	 /**
	  * Removes one chart-data item from a dashboard. The single id travels in the same
	  * dashboardItemIds list that updateDashboard and addDashboardChartDataToDashboard fill.
	  */
	 public static void deleteDashboardChartData(String id, String dashboardId, String organizationId) throws Exception{
	        log.debug("Delete dashboard chartData:" + id + " organization: " + organizationId);
	        DashboardOperationRequestJson requestJson = new DashboardOperationRequestJson();
	        requestJson.setDashboardId(dashboardId);
	        List<String> dashboardChartDataIds = new ArrayList<String>();
	        dashboardChartDataIds.add(id);
	        requestJson.setDashboardItemIds(dashboardChartDataIds);
	        String json = gson.toJson(requestJson);
	        String action = "dashboardOperation";
	        String operation = "deleteDashboardChartData";
	        try{
	            UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
	       
	        }
	        catch(Exception e){
	            e.printStackTrace();
	            throw e;
	        }
	    }
	 /**
	  * Sends the dashboard's state in one call: name, ordered item ids, column count and legend
	  * flag. Every field is set on each call, so a caller changing only the name still has to
	  * supply current values for the rest.
	  */
	 public static void updateDashboard(String id, String name,List<String> dashboardItemIds,int numColumns,boolean displayLegend,String organizationId) throws Exception{
	        log.debug("Update dashboard :" + id + " organization: " + organizationId);
	        DashboardOperationRequestJson requestJson = new DashboardOperationRequestJson();
	        requestJson.setDashboardId(id);
	        requestJson.setDashboardName(name);
	        requestJson.setDashboardItemIds(dashboardItemIds);
	        requestJson.setNumColumns(numColumns);
	        requestJson.setDisplayLegend(displayLegend);
	        String json = gson.toJson(requestJson);
	        String action = "dashboardOperation";
	        String operation = "updateDashboard";
	        try{
	            UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
	       
	        }
	        catch(Exception e){
	            e.printStackTrace();
	            throw e;
	        }
	    }
	 /**
	  * Sends the whole chart-data object under updateDashboardChartData. dcdj must be non-null,
	  * because its id is logged first.
	  */
	 public static void updateDashboardChartData(DashboardChartDataJson dcdj,String organizationId) throws Exception{
	        log.debug("Update dashboard chartData:" + dcdj.getId() + " organization: " + organizationId);
	        UpdateChartDataItemDashboardOperationRequestJson requestJson = new UpdateChartDataItemDashboardOperationRequestJson();
	        requestJson.setDashboardChartDataJson(dcdj);
	        String json = gson.toJson(requestJson);
	        String action = "dashboardOperation";
	        String operation = "updateDashboardChartData";
	        try{
	            UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
	       
	        }
	        catch(Exception e){
	            e.printStackTrace();
	            throw e;
	        }
	    }
	 /**
	  * Moves one chart-data item between two dashboards in a single request that names the source,
	  * the destination and the item. No reply is parsed.
	  */
	 public static void moveDashboardChartData(String sourceId,String destId,String chartDataId,String organizationId) throws Exception{
	        log.debug("Move dashboard chartdata source:" + sourceId+ " dest:" + destId + " chartDataId:" + chartDataId +" organization: " + organizationId);
	        MoveDashBoardChartDataItemOperationRequestJson requestJson = new MoveDashBoardChartDataItemOperationRequestJson();
	        requestJson.setDesitnationDashboardId(destId);
	        requestJson.setSourceDashboardId(sourceId);
	        requestJson.setChartDataItemId(chartDataId);
	        String json = gson.toJson(requestJson);
	        String action = "dashboardOperation";
	        String operation = "moveDashboardChartData";
	        try{
	            UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
	       
	        }
	        catch(Exception e){
	            e.printStackTrace();
	            throw e;
	        }
	    }
	 /**
	  * Inserts an existing chart-data item into a dashboard after the item named by
	  * addAFterDashboardChartDataId. The item id is wrapped in a one-element dashboardItemIds
	  * list, and the parsed AddChartItemToDashboardOperationResponseJson is returned.
	  */
	 public static AddChartItemToDashboardOperationResponseJson addDashboardChartDataToDashboard(String dashboardId, String dashboardChartDataId,String organizationId,String addAFterDashboardChartDataId) throws Exception{
		 	
	        log.debug("Adding dashboard chartdata to dashboard:" + dashboardId + " chartDataId:" + dashboardChartDataId +" organization: " + organizationId);
	        DashboardOperationRequestJson requestJson = new DashboardOperationRequestJson();
	        requestJson.setDashboardId(dashboardId);
	        List<String> dashboardChartDataIds = new ArrayList<String>();
	        dashboardChartDataIds.add(dashboardChartDataId);
	        requestJson.setDashboardItemIds(dashboardChartDataIds);
	        requestJson.setAddAfterItemId(addAFterDashboardChartDataId);
	        String json = gson.toJson(requestJson);
	        String action = "dashboardOperation";
	        String operation = "addDashboardChartDataToDashboard";
	        try{
	            String responseStr = UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
	            AddChartItemToDashboardOperationResponseJson responseJson = gson.fromJson(responseStr, AddChartItemToDashboardOperationResponseJson.class);
	            return responseJson;
	        }
	        catch(Exception e){
	            e.printStackTrace();
	            throw e;
	        }
	    }
	 
	 
	 
	    /**
	     * Builds a new chart-data item locally from the result states and the chart holder;
	     * nothing is sent to the server. The item takes the holder's own chart list, after each
	     * entry has been given a new id, together with the distinct search queries of the results.
	     */
	    public static DashboardChartDataJson createDashboardChartDataJson(
	            List<ResultDataAndChartInfoState> resultDataAndStateList,UserJson user,ChartDataHolder holder,String name,String description) {
	        List<SearchQuery> searchQueryList = new ArrayList<SearchQuery>();
	        // Collects search queries in first-seen order, skipping null states and null queries.
	        // Duplicates are judged by SearchQuery.equals through contains; for example, queries
	        // A, null, A, B give [A, B].
	        for (Iterator iterator = resultDataAndStateList.iterator(); iterator.hasNext();) {
	            ResultDataAndChartInfoState resultDataAndChartInfoState = (ResultDataAndChartInfoState) iterator.next();
	            if(resultDataAndChartInfoState!= null){
	                SearchQuery searchQuery = resultDataAndChartInfoState.getSearchQuery();
	                if(searchQuery!= null && !searchQueryList.contains(searchQuery)){
	                    searchQueryList.add(searchQuery);
	                }
	                
	            }
	            
	        }
	        // Ids are rewritten in place on the holder's MergedChartDataJson objects, so the
	        // holder sees the new ids too. Each entry gets "dash_" followed by the next id
	        // TimeBasedIdGenerator returns for the "dashboardChartDataJson" key.
	        List<MergedChartDataJson> chartDataList = holder.getChartDataList();
	        for (Iterator iterator = chartDataList.iterator(); iterator.hasNext();) {
	            MergedChartDataJson mergedChartDataJson = (MergedChartDataJson) iterator.next();
	            mergedChartDataJson.setId("dash_" + TimeBasedIdGenerator.getInstance().getNextId("dashboardChartDataJson"));
	           
	        }
	        DashboardChartDataJson dashboardChartDataJson = new DashboardChartDataJson();
	        // The same list object is stored, not a copy, so later changes made through the holder
	        // also show up in this item.
	        dashboardChartDataJson.setChartDataList(chartDataList);
	        dashboardChartDataJson.setSearchQueryList(searchQueryList);
	        
	        dashboardChartDataJson.setDescription(description);
	        dashboardChartDataJson.setName(name);
	        // The creation date is the current epoch time in milliseconds.
	        dashboardChartDataJson.setCreationDate(System.currentTimeMillis());
	        log.info("Creating dashboardChartData: " + name);
	        
	        return dashboardChartDataJson;
	        
	    }
	    
	    /**
	     * Splits 100 percent evenly by integer division, dropping any remainder: 3 columns give
	     * 33, so three items fill 99 percent, while 4 give 25. numColumns must be positive, since
	     * zero throws ArithmeticException and a negative count gives a negative width.
	     */
	    public static int getDashboardChartDataWidthPercentage(int numColumns){
	        int width = 100/numColumns;
	        return width;
	    }

	    /**
	     * Creates an alert for one chart-data item. The alert, the user id and the item id go into
	     * the request, and the chart info id is copied from the alert itself, so alert must be
	     * non-null.
	     */
	    public static AlertsOperationResponseJson createAlert(
	            String organizationId,
	            String userId,
                String chartDataItemId,
	            ChartInfoAlert alert) throws Exception {
                AlertsOperationRequestJson requestJson = new AlertsOperationRequestJson();
	            requestJson.setUserId(userId);
	            requestJson.setChartInfoAlert(alert);
	            requestJson.getDashboardItemIds().add(chartDataItemId);
	            requestJson.setChartInfoId(alert.getChartInfoId());
	            String json = gson.toJson(requestJson);
	            // Alert calls use the action held in Constants instead of "dashboardOperation",
	            // with the AlertOperation constant's name as the operation string.
	            String action = (String) Constants.userNodeAlertsOperatons;
	            String operation = AlertOperation.CREATE.name();
	            try{
	                String responseStr = UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
	                AlertsOperationResponseJson responseJson = gson.fromJson(responseStr, AlertsOperationResponseJson.class);
	                return responseJson;
	            }
	            catch(Exception e){
	                e.printStackTrace();
	                throw e;
	            }
	    }

        /**
         * Same request shape as createAlert; only the UPDATE operation name differs.
         */
        public static AlertsOperationResponseJson updateAlert(
                String organizationId,
                String userId,
                String chartDataItemId,
                ChartInfoAlert alert) throws Exception {
                AlertsOperationRequestJson requestJson = new AlertsOperationRequestJson();
                requestJson.setUserId(userId);
                requestJson.setChartInfoAlert(alert);
                requestJson.getDashboardItemIds().add(chartDataItemId);
                requestJson.setChartInfoId(alert.getChartInfoId());
                String json = gson.toJson(requestJson);
                String action = (String) Constants.userNodeAlertsOperatons;
                String operation = AlertOperation.UPDATE.name();
                try{
                    String responseStr = UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
                    AlertsOperationResponseJson responseJson = gson.fromJson(responseStr, AlertsOperationResponseJson.class);
                    return responseJson;
                }
                catch(Exception e){
                    e.printStackTrace();
                    throw e;
                }
        }
	    /**
	     * Sends an AlertInfo instead of a ChartInfoAlert and sets no chart info id, so the request
	     * carries only the user, the chart-data item id and the alert info.
	     */
	    public static AlertsOperationResponseJson updateAlertInfo(
                String organizationId,
                String userId,
                String chartDataItemId,
                AlertInfo alertInfo) throws Exception {
               AlertsOperationRequestJson requestJson = new AlertsOperationRequestJson();
                requestJson.setUserId(userId);
                requestJson.setAlertInfo(alertInfo);
                requestJson.getDashboardItemIds().add(chartDataItemId);
                String json = gson.toJson(requestJson);
                String action = (String) Constants.userNodeAlertsOperatons;
                String operation = AlertOperation.UPDATE_ALERTINFO.name();
                try{
                    String responseStr = UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
                    AlertsOperationResponseJson responseJson = gson.fromJson(responseStr,AlertsOperationResponseJson.class);
                    return responseJson;
                }
                catch(Exception e){
                    e.printStackTrace();
                    throw e;
                }
        }
	    
        /**
         * Identifies the alert by user, chart-data item id and an explicit chart info id; no alert
         * body is sent. The parsed AlertsOperationResponseJson is returned.
         */
        public static AlertsOperationResponseJson deleteAlert(String organizationId,
                String userId, String chartDataItemId, String chartInfoId) throws Exception {
            AlertsOperationRequestJson requestJson = new AlertsOperationRequestJson();
            requestJson.setUserId(userId);
            requestJson.getDashboardItemIds().add(chartDataItemId);
            requestJson.setChartInfoId(chartInfoId);
            String json = gson.toJson(requestJson);
            String action = (String) Constants.userNodeAlertsOperatons;
            String operation = AlertOperation.DELETE.name();
            try{
                String responseStr = UserNodeServiceClient.postData(organizationId, json, action, operation,"/usernode");
                AlertsOperationResponseJson responseJson = gson.fromJson(responseStr,AlertsOperationResponseJson.class);
                return responseJson;
            }
            catch(Exception e){
                e.printStackTrace();
                throw e;
            }
        }        
        
}
