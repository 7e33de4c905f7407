/*
 * Adds a free-text description item to a report. It checks that the current organization may add
 * to the given dashboard, creates a DESCRIPTION chart-data item through DashboardManagerClient,
 * and attaches that item to the dashboard. It always answers with the AddToDashboardJsonResponse
 * as JSON. The check records a failure in the response instead of throwing, which is why the later
 * steps test response.isError().
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.garnelin.data.dashboard.AddToDashboardJsonResponse;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.dashboard.DashboardChartDataType;
import com.garnelin.http.user.node.dashboard.DashboardUtil;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.DashboardOperationResponseJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Add a description entry from the UI to a report
 * 
 * 
 */
public class AddDescriptionEntryToReportHandler extends RequestHandler {



    private Gson gson = new Gson();

    Logger log = Logger.getLogger(this.getClass().getName());

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
        String dashboardId = req.getParameter("dashboardId");
        String description = req.getParameter("description");
        // Passed unchanged to addDashboardChartDataToDashboard; it is null when the request lacks
        // the parameter.
        String addNewItemAfter = req.getParameter("addNewItemAfter");

        log.info("Adding description entryto report:" + dashboardId);

        OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);

        AddToDashboardJsonResponse response = new AddToDashboardJsonResponse();

        DashboardUtil.canAddToDashboard(dashboardId, currentOrganization, response, "report");

        DashboardChartDataJson dashChartDataJson = new DashboardChartDataJson();
        dashChartDataJson.setType(DashboardChartDataType.DESCRIPTION);
        dashChartDataJson.setDescription(description);
        dashChartDataJson.setName("Description");

        // A null or empty description is skipped without an error being set, so the reply then
        // carries no dashboard or item id.
        if (!response.isError() && !StringUtils.isEmpty(description)) {
            try {
                DashboardOperationResponseJson createDashboardChartDataResponse = DashboardManagerClient
                        .createDashboardChartData(dashChartDataJson, currentOrganization.getId());
                // A reported create error is rethrown so that the catch below marks the response
                // as failed and the item is never attached.
                if (createDashboardChartDataResponse.getError() != null) {
                    throw new Exception(createDashboardChartDataResponse.getError());
                }


                DashboardManagerClient.addDashboardChartDataToDashboard(dashboardId,
                        createDashboardChartDataResponse.getDashBoardChartDataId(), currentOrganization.getId(), addNewItemAfter);

                response.setDashboardChartDataId(createDashboardChartDataResponse.getDashBoardChartDataId());

                response.setDashboardId(dashboardId);


            } catch (Exception e) {
                e.printStackTrace();
                response.setError(true);
            }
        }

        String jsonStr = gson.toJson(response);

        log.debug(jsonStr);

        res.setContentType("javascript/json");

        try {
            res.getWriter().write(jsonStr);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    private static AddDescriptionEntryToReportHandler handler;

    /**
     * Creates the handler on the first call and returns that same instance afterwards. It holds no
     * per-request state, only its Gson and logger.
     */
    public static RequestHandler getInstance() {
        if (handler == null) {
            handler = new AddDescriptionEntryToReportHandler();
        }

        return handler;
    }
}
