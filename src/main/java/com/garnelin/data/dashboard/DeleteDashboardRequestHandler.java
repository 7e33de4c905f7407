/*
 * Deletes a dashboard for the current user, then clears the cached chart data for every chart the
 * dashboard listed. The dashboard is fetched first to capture its chart ids. The delete call runs
 * next, and the cache entries are cleared only after it returns. Nothing is written to the HTTP
 * response.
 */
package com.garnelin.data.dashboard;

import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DeleteDashboardRequestHandler  extends RequestHandler{
    Logger log = Logger.getLogger(getClass().getName());

    private static RequestHandler requestHandler;
    private Cache cache = DashboardChartDataCache.getInstance();

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
        String dashboardId = req.getParameter("dashboardId");
        try {
            // A missing dashboardId is only logged; no delete is attempted.
            if(dashboardId!=null){
                OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
                DashboardJson dashboardJson = DashboardManagerClient.getDashboardJson(dashboardId, currentOrganization.getId());
                // The chart ids are captured before the delete call, so the cache loop below has
                // them in hand.
                List<String> dashboardChartDataJsonIds = dashboardJson.getDashboardChartDataJsonIds();
                log.info("Deleting dashboard:"+ dashboardId+" organization:"+currentOrganization.getId());
                DashboardManagerClient.deleteDashboardFromUser(dashboardId, currentOrganization.getId(),state.getUser().getPersistanceId());
                // The organization is fetched again with false, and its id forms the cache keys
                // below.
                currentOrganization = UserManagerClient.getCurrentOrganization(req, false);
                for(String dashChartId:dashboardChartDataJsonIds){
                    // The key format matches DeleteDashboardChartDataRequestHandler, so the
                    // entries cleared here are the same ones that handler clears.
                    CacheKey key = getCacheKey(dashChartId, currentOrganization);
                    // Each entry is overwritten with null rather than removed.
                    cache.put(key, null);
                }
            }else{
                log.error("dashboardId is null");
            }
        } catch (Exception e) {
            // If the fetch or the delete throws, the cache loop is skipped and the entries for
            // that dashboard's charts stay in the cache.
            e.printStackTrace();
        }
    }

    private CacheKey getCacheKey(String dashChartId, OrganizationJson currentOrganization) {
        DashChartDataCacheKey key = new DashChartDataCacheKey(dashChartId + "_" + currentOrganization.getId());
        return key;
    }

  
    /**
     * The shared instance is created on the first call; later calls return that same object.
     */
    public static RequestHandler getInstance() {
        if (requestHandler == null) {
            requestHandler = new DeleteDashboardRequestHandler();
        }
        return requestHandler;
    }

}
