package com.garnelin.data.dashboard;

import com.google.gson.Gson;
import com.garnelin.alerts.AlertsManager;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.NamedThreadFactory;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.dashboard.DashboardUtil;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardChartDataResponseJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The output of this is sent back to the client as JSON.
 * 
 * This takes a dashboard chart ID and does the following:
 * 
 * 1: Optionally submits a refresh task to get the latest data 
 * 2: Gets the current live data for that chart (or the original data when there are no results) 
 * 3: Sends the dataset to the user.
 * 
 * Only users with an authorized organization get chart data.
 */
public class GetDashboardChartDataRequestHandler extends RequestHandler {
    
    Logger log = Logger.getLogger(this.getClass().getName());

    private static RequestHandler requestHandler;
    
    private Gson gson = new Gson();
    
    private Cache cache = DashboardChartDataCache.getInstance();
    
    private Configuration configuration = Configuration.getInstance();
    
    private ExecutorService dashboardRefreshThreadPool;
    
    private AlertsManager alertsManager = AlertsManager.getInstance();
    
    /**
     * Pool size comes from configuration, and refresh tasks run on threads from
     * NamedThreadFactory.
     */
    public GetDashboardChartDataRequestHandler() {
        int poolSize = configuration.getThreadsDashboardRefreshThreadPool();
        ThreadFactory threadFactory = new NamedThreadFactory("dashboardRefreshThread");
        this.dashboardRefreshThreadPool = Executors.newFixedThreadPool(poolSize, threadFactory);
    }
    
    @Override
    public void handleRequest(SearchUserState searchUserState, HttpServletRequest request,
            HttpServletResponse response, String content) {
        //Get a reference to the organization we are currently authorized to view and if its null, we do not allow the Request
        DashboardChartDataHolder dashboardHolder = null;
        String dashChartId = request.getParameter("dashChartId");
        String refreshData = request.getParameter("refreshData");

        try {
            OrganizationJson currentOrganization = DashboardManagerClient.getOrganizationWithAuthCheck(request);
            
            if(currentOrganization != null) {
                //Look up the cached state for this chart, or fetch the chart data and initialize it
                CacheKey key =  DashboardUtil.getDashboardChartDataCacheKey(dashChartId, currentOrganization);
                DashboardChartDataStateHolder dashboardChartDataStateHolder =
                        (DashboardChartDataStateHolder)cache.get(key);
                
                // On a cache miss the chart is fetched, initialized and cached before use.
                if(dashboardChartDataStateHolder == null) {
                    dashboardChartDataStateHolder = initializeDashboardChartDataStateHolder(
                            dashChartId, currentOrganization, key);
                }
                
                // Read before the refresh is submitted. Refresh runs asynchronously, so this
                // response and the alert check use data from before it.
                DashboardChartDataJson dashboardChartDataJson = dashboardChartDataStateHolder.getDashboardChartDataJsonLive();
                boolean alertsGenerated = false;
                if("true".equals(refreshData)) {
                    refreshDashboardChartData(dashboardChartDataStateHolder, currentOrganization);
                    // Alerts are checked whenever refreshData is "true", even when the refresh
                    // itself was skipped.
                    alertsGenerated = alertsManager.checkAndGenerateAlert(dashboardChartDataJson);
                }
                
                //Construct the dashboardHolder that wraps the chart data and its metadata
                dashboardHolder =
                        getDashboardChartDataHolder(dashChartId, dashboardChartDataStateHolder, dashboardChartDataJson);
                dashboardHolder.addMetaData("alertGenerated", Boolean.valueOf(alertsGenerated).toString());
            }
            else {
                // A request without an authorized organization gets emptyResults "true" and no
                // chart data.
                log.error("Organization is null");
                dashboardHolder = new DashboardChartDataHolder();
                dashboardHolder.addMetaData("emptyResults", "true");
            }
            
            String dashboardString = gson.toJson(dashboardHolder);
            log.debug(dashboardString);
            response.setContentType("javascript/json");
            try {
                response.getWriter().write(dashboardString);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
        catch(Exception e) {
            // Exceptions are only printed, and no response body is written.
            e.printStackTrace();
        }
    }
    
    /**
     * Skips when a refresh is already running or came too soon. The in-progress flag is set before
     * submitting, so a second caller returns early.
     */
    private void refreshDashboardChartData(DashboardChartDataStateHolder dashboardChartDataStateHolder, OrganizationJson currentOrganization) {
        if(dashboardChartDataStateHolder.isSearchInProgress()) {
            return;
        }
        if(!isRefreshTimeForDashboadChartData(dashboardChartDataStateHolder)) {
            log.info("Frequest refresh requests, ignoring");
            return;
        }
        dashboardChartDataStateHolder.setSearchInProgress(true);
        RefreshDashboardChartDataTask refreshDashboardChartDataTask = new RefreshDashboardChartDataTask();
        refreshDashboardChartDataTask.setCurrentOrganization(currentOrganization);
        refreshDashboardChartDataTask.setDashboardChartDataStateHolder(dashboardChartDataStateHolder);
        dashboardRefreshThreadPool.submit(refreshDashboardChartDataTask);
    }
    
    /**
     * This will be used to check to avoid spamming the backend with multiple requests unneccesarily
     * @param dashboardChartDataStateHolder
     * @return
     */
    private boolean isRefreshTimeForDashboadChartData(DashboardChartDataStateHolder dashboardChartDataStateHolder) {
        // With a 60000 ms refresh interval, a refresh is allowed once 59700 ms have passed. A poll
        // arriving up to 300 ms early still passes.
        if((System.currentTimeMillis() -
           dashboardChartDataStateHolder.getLastRefreshOfDataTime()) >= (configuration.getDashboardRefreshInterval() - 300)) {
            return true;
        }
        return false;
    }

    /**
     * 
     * This is used to construct and return (what will eventually be sent as JSON) representation of the dashboardChartData back to the user
     * 
     * @param dashChartId
     * @param dashboardChartDataStateHolder
     * @param dashboardChartDataJson
     * @return
     */
    private DashboardChartDataHolder getDashboardChartDataHolder(
            String dashChartId, DashboardChartDataStateHolder dashboardChartDataStateHolder,
            DashboardChartDataJson dashboardChartDataJson) {
        DashboardChartDataHolder dashboardHolder = new DashboardChartDataHolder();
        dashboardHolder.addMetaData("emptyResults", "false");
        
        // No live data yet, so the original data is used and marked empty.
        if(dashboardChartDataJson == null) {
            dashboardChartDataJson = dashboardChartDataStateHolder.getDashboardChartDataJsonOriginal();
            //No live data yet, so the original chart data is sent
            dashboardHolder.addMetaData("emptyResults", "true");
        }
        //if all the results are empty than we can send empty=true to the user and let him know that there is really no data
        
        if(dashboardChartDataJson != null && isResultsEmpty(dashboardChartDataJson.getChartDataList())){
            //No new data from the server, so the original chart data is sent and marked as empty
            dashboardChartDataJson = dashboardChartDataStateHolder.getDashboardChartDataJsonOriginal();
            dashboardHolder.addMetaData("emptyResults", "true");
        }
        
        dashboardHolder.addMetaData("dashChartDataId", dashChartId);
        dashboardHolder.addMetaData("name", dashboardChartDataJson.getName());
        dashboardHolder.addMetaData("description", dashboardChartDataJson.getDescription());
        
        addNewResultCount(dashboardHolder, dashboardChartDataJson);
        
        dashboardHolder.getChartDataList().addAll(dashboardChartDataJson.getChartDataList());
        
        return dashboardHolder;
    }

    private void addNewResultCount(DashboardChartDataHolder dashboardChartDataHolder,
            DashboardChartDataJson dashboardChartDataJson) {
        long numNewResults = 0;
        List<MergedChartDataJson> chartDataList = dashboardChartDataJson.getChartDataList();

        for (Iterator iterator = chartDataList.iterator(); iterator.hasNext();) {
            MergedChartDataJson mergedChartDataJson = (MergedChartDataJson) iterator.next();
            // Sums numResultsInSearch across charts. A non-numeric value throws
            // NumberFormatException.
            String numResultsMerged = mergedChartDataJson.getMetaData("numResultsInSearch");
            if(numResultsMerged != null) {
                numNewResults+= Long.parseLong(numResultsMerged);
            }
        }
        dashboardChartDataHolder.addMetaData("numResultsAllChartInfos", String.valueOf(numNewResults));
        
    }

    /**
     * An empty chart list counts as empty results.
     */
    private boolean isResultsEmpty(List<MergedChartDataJson> chartDataList) {
        boolean emptyResults = true;
        for (Iterator iterator = chartDataList.iterator(); iterator.hasNext();) {
            MergedChartDataJson mergedChartDataJson = (MergedChartDataJson) iterator.next();
            if(mergedChartDataJson.getResultCount() > 0) {
                emptyResults = false;
                break;
            }            
        }
        
        return emptyResults;
    }

    /**
     * The original keeps its data and is marked complete, for use as the fallback. The temp and
     * live copies have their nodes cleared and result counts reset to 0.
     */
    private DashboardChartDataStateHolder initializeDashboardChartDataStateHolder(
            String dashChartId, OrganizationJson currentOrganization, CacheKey key) throws Exception{
        DashboardChartDataStateHolder dashboardChartDataStateHolder = new DashboardChartDataStateHolder();

        dashboardChartDataStateHolder.setDashboardUserState(new SearchUserState());
        List<String> dashboardChartDataIds = new ArrayList<String>();
        dashboardChartDataIds.add(dashChartId);
        GetDashboardChartDataResponseJson getDashboardChartDataResponseJson =
               DashboardManagerClient.getDashboardChartDataJson(dashboardChartDataIds, currentOrganization.getId());

        //The entry is picked by the last request count of the fresh user state
        DashboardChartDataJson dashChartJson = getDashboardChartDataResponseJson.getDashboardChartDataList().get(
               dashboardChartDataStateHolder.getDashboardUserState().getLastRequestCount());
               
        //Now we can initialize the state holder with the data that they sent
        markChartDataAsComplete(dashChartJson);
        
        dashboardChartDataStateHolder.setDashboardChartDataJsonOriginal(dashChartJson);
        
        //Make a clone and add the client chart data to the state holder
        dashboardChartDataStateHolder.setDashboardChartDataJsontemp(dashChartJson.getClone());
        List<MergedChartDataJson> chartDataList = dashboardChartDataStateHolder.getDashboardChartDataJsontemp().getChartDataList();
        //Clear out the chart data nodes and reset the result counts
        clearAllChartDataNodes(chartDataList);
        
        //Make a clone and add the client chart data to the state holder.
        //This chart data is sent back to the user
        dashboardChartDataStateHolder.setDashboardChartDataJsonLive(dashChartJson.getClone());
        chartDataList = dashboardChartDataStateHolder.getDashboardChartDataJsonLive().getChartDataList();
        clearAllChartDataNodes(chartDataList);
        
        cache.put(key, dashboardChartDataStateHolder); //Put the filled state holder in the cache
        
        return dashboardChartDataStateHolder;
    }

    private void clearAllChartDataNodes(List<MergedChartDataJson> chartDataList) {
        for (Iterator iterator = chartDataList.iterator(); iterator.hasNext();) {
            MergedChartDataJson mergedChartDataJson = (MergedChartDataJson) iterator.next();
            mergedChartDataJson.getChartDataNodeList().clear();
            mergedChartDataJson.setResultCount(0);
        }
    
    }

    /**
     * Marks every chart in the original as having all results populated.
     */
    private void markChartDataAsComplete(DashboardChartDataJson dashChartJson) {
        List<MergedChartDataJson> chartDataList = dashChartJson.getChartDataList();
        MergedChartDataJson mergedChartDataJson = null;
        for (Iterator iterator = chartDataList.iterator(); iterator.hasNext();) {
            mergedChartDataJson = (MergedChartDataJson) iterator.next();
            mergedChartDataJson.setAllResultsPopulated(true);
        }
    }

    public static RequestHandler getInstance() {
        if(requestHandler == null) {
            requestHandler = new GetDashboardChartDataRequestHandler();
        }
        return requestHandler;
    }
    
    /**
     * Waits up to 10 seconds for running tasks, then shutdownNow interrupts whatever is left.
     */
    public void shutDown() {
        log.info("Shutting down dashboardRefreshThreadPool");
        dashboardRefreshThreadPool.shutdown();
        try {
            dashboardRefreshThreadPool.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        dashboardRefreshThreadPool.shutdownNow();
        
    }
}
