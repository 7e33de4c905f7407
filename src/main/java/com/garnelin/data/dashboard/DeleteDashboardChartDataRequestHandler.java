/*
 * Deletes one chart item from a dashboard. It first clears the cache entry keyed by the chart id
 * and the organization id. It then asks DashboardManagerClient to delete the item. Nothing is
 * written to the HTTP response. Failures are printed and otherwise ignored.
 */
package com.garnelin.data.dashboard;

import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.json.OrganizationJson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DeleteDashboardChartDataRequestHandler extends RequestHandler{
    Logger log = Logger.getLogger(getClass().getName());

    private static RequestHandler requestHandler;
    private Cache cache = DashboardChartDataCache.getInstance();

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
        String dashChartId = req.getParameter("dashChartId");
        String dashboardId = req.getParameter("dashboardId");
        try {
            OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
            CacheKey key = getCacheKey(dashChartId,currentOrganization);
            // The entry is overwritten with null rather than removed. This runs before the remote
            // delete, so the entry is cleared even if the delete throws.
            cache.put(key, null);
            log.info("Deleting dashboard chart data:"+dashChartId+" dashboard:"+ dashboardId+" organization:"+currentOrganization.getId());
            // Both ids come straight from the request parameters.
            DashboardManagerClient.deleteDashboardChartData(dashChartId, dashboardId,currentOrganization.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CacheKey getCacheKey(String dashChartId, OrganizationJson currentOrganization) {
        // The key joins the chart id and the organization id with an underscore: chart "c42" in
        // organization "org7" gives "c42_org7".
        DashChartDataCacheKey key = new DashChartDataCacheKey(dashChartId + "_" + currentOrganization.getId());
        return key;
    }

  
    /**
     * The shared instance is created on the first call; later calls return that same object.
     */
    public static RequestHandler getInstance() {
        if (requestHandler == null) {
            requestHandler = new DeleteDashboardChartDataRequestHandler();
        }
        return requestHandler;
    }

}
