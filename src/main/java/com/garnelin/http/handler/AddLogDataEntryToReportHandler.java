/*
 * Adds one or more cached log entries to a report. The request's json parameter holds a JSON array
 * of identifiers. Each identifier is URL-decoded, decrypted and paired with the session id to form
 * a cache key, which is looked up in this user's result-unit cache. Each entry found is converted
 * to JSON, wrapped in a LOG_ENTRY chart-data item, created through DashboardManagerClient and
 * attached to the dashboard, and the dashboard is then stored as the session's default report.
 * Every outcome, errors included, goes back as one AddToDashboardJsonResponse in JSON.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.dashboard.AddToDashboardJsonResponse;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.log.ResultDataUnitCacheKey;
import com.garnelin.http.user.node.dashboard.DashboardChartDataType;
import com.garnelin.http.user.node.dashboard.DashboardUtil;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.AddChartItemToDashboardOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.DashboardOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.ResultDataUnitForPageJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Add log entries from the UI to a report
 * 
 * 
 */
public class AddLogDataEntryToReportHandler extends RequestHandler {



    private Gson gson = new Gson();

    Logger log = Logger.getLogger(this.getClass().getName());

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
        List<String> logEntryIdentifiers = getLogEntryIdentifierList(req);

        String dashboardId = req.getParameter("dashboardId");


        log.info("Adding log entries to report:" + dashboardId);

        OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);

        AddToDashboardJsonResponse response = new AddToDashboardJsonResponse();

        // The permission check sets the error flag in the response instead of throwing. When it
        // does, no entry is processed and only that error is returned.
        DashboardUtil.canAddToDashboard(dashboardId, currentOrganization, response, "report");

        if (!response.isError()) {
            // Entries are handled one at a time. A failure sets the error flag and message, but
            // the loop goes on, and the ids, name and entry count in the response end up holding
            // the values from the last entry that got that far.
            for (Iterator iterator = logEntryIdentifiers.iterator(); iterator.hasNext();) {
                String logEntryId = (String) iterator.next();

                try {
                    String logDataIdentifier = URLDecoder.decode(logEntryId, "UTF-8");

                    String deCodedLogDataIdentifier = EncryptUtil.decrypt(logDataIdentifier);

                    // The cache key pairs the decrypted identifier with this session's id, so only
                    // entries cached under that session id are found.
                    ResultDataUnitCacheKey key = new ResultDataUnitCacheKey(deCodedLogDataIdentifier, req.getSession()
                            .getId());

                    ResultDataUnitForPage resultDataUnit = (ResultDataUnitForPage) state.getResultDataUnitForPageCache()
                            .get(key);

                    if (resultDataUnit != null) {
                        ResultDataUnitForPageJson rdupjson = DataConversionUtil
                                .getResultDataUnitForPageJson(resultDataUnit);

                        DashboardChartDataJson dashboardChartDataJson = new DashboardChartDataJson();
                        dashboardChartDataJson.setType(DashboardChartDataType.LOG_ENTRY);
                        dashboardChartDataJson.setResultDataUnitForPage(rdupjson);

                        // When the item has no name, the label is built from at most the first 18
                        // characters of the entry content. For example, 30 characters of content
                        // give "Log Entry: " followed by the first 18 of them.
                        if (StringUtils.isEmpty(dashboardChartDataJson.getName())) {
                            String content = resultDataUnit.getResultContent();

                            if (content.length() > 18) {
                                content = content.substring(0, 18);
                            }
                            dashboardChartDataJson.setName("Log Entry: " + content);

                        }

                        try {
                            DashboardOperationResponseJson createDashboardChartDataResponse = DashboardManagerClient
                                    .createDashboardChartData(dashboardChartDataJson, currentOrganization.getId());

                            // The item is attached only after a successful create. Null is passed
                            // as the position argument, whereas the description handler passes
                            // addNewItemAfter from the request.
                            if (createDashboardChartDataResponse.getError() == null) {

                                AddChartItemToDashboardOperationResponseJson addDashboardChartDataToDashboardResponse = DashboardManagerClient
                                        .addDashboardChartDataToDashboard(dashboardId,
                                                createDashboardChartDataResponse.getDashBoardChartDataId(),
                                                currentOrganization.getId(), null);

                                response.setNumDashboardEntries(addDashboardChartDataToDashboardResponse
                                        .getNumEntries());

                                response.setDashboardName(addDashboardChartDataToDashboardResponse.getDashboardName());

                            } else {
                                response.setError(true);
                                response.setErrorMessage("Error adding to report.");
                            }

                            // These two are set whether or not the create reported an error.
                            response.setDashboardChartDataId(createDashboardChartDataResponse.getDashBoardChartDataId());
                            response.setDashboardId(dashboardId);

                            // Now set the default report id in the session

                            DashboardUtil.setDefaultReportIdInSession(dashboardId, req);

                        } catch (Exception e) {
                            e.printStackTrace();
                            response.setError(true);
                            response.setErrorMessage("Error adding to report.");
                        }


                    } else {
                        log.error("Could not find ResultDataUnitForPage in cache");
                        response.setError(true);
                        response.setErrorMessage("Error adding to report.");


                    }
                } catch (UnsupportedEncodingException e) {
                    // The JVM must support UTF-8, so this path should not be reached. If it is,
                    // the entry is skipped without marking the response as failed.
                    e.printStackTrace();
                }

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

    /**
     * Parses the json parameter with Gson as a list of strings. The TypeToken supplies the generic
     * list type that a plain class literal cannot express.
     */
    private List<String> getLogEntryIdentifierList(HttpServletRequest req) {
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();

        String json = req.getParameter("json");
        List<String> logEntries = gson.fromJson(json, listType);
        return logEntries;

    }

    private static AddLogDataEntryToReportHandler handler;

    /**
     * Creates the handler on the first call and returns the same instance afterwards. Its only
     * fields are the Gson and the logger.
     */
    public static RequestHandler getInstance() {
        if (handler == null) {
            handler = new AddLogDataEntryToReportHandler();
        }

        return handler;
    }

}
