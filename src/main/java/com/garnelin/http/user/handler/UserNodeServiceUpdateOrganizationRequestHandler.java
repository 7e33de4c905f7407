/*
 * Handles a request that renames an organization. It parses the "json" parameter into an update
 * request and loads the organization through the shared UserManager. A new name is written only
 * when it changes, and the JSON reply carries an error only when that update threw. Timing wraps
 * the whole call, so the start and end marks pair up even when an exception escapes.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.UserNodeUpdateOrganizationRequestJson;
import com.garnelin.http.user.node.json.UserNodeUpdateOrganizationResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceUpdateOrganizationRequestHandler extends UserNodeServiceRequestHandler {

    Logger log = Logger.getLogger(this.getClass().getName());
    private UserManager userManager = UserManager.getInstance();
    /**
     * Holds the instance handed out by getInstance; it is set on the first call and reused
     * afterwards.
     */
    private static UserNodeServiceRequestHandler requestHandler;
    private Gson gson = null;

    public UserNodeServiceUpdateOrganizationRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }


    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res,
            String action) {
        try {
            // Paired with endTime in the finally block, so each start is closed even if parsing or
            // the lookup throws.
            PerformanceMonitor.startTime("UserNodeServiceUpdateOrganizationRequestHandler.handleRequest");
            String json = req.getParameter("json");
            UserNodeUpdateOrganizationRequestJson jsonRequest = gson.fromJson(json, UserNodeUpdateOrganizationRequestJson.class);
            UserNodeUpdateOrganizationResponseJson jsonResponse = new UserNodeUpdateOrganizationResponseJson();

            Organization organization = userManager.getOrganization(jsonRequest.getOrganizationId()); 
            log.info("Updating organization: " + organization);

            try {
                // Example: a stored "North" with a request "South" updates and saves. A request of
                // "North", or a null request name, leaves the record untouched and skips the
                // write.
                if (organization.getName() != null && jsonRequest.getName() != null && ! organization.getName().equals(jsonRequest.getName())) {
                    organization.setName(jsonRequest.getName());
                    userManager.updateOrganization(organization);
                } else if (jsonRequest.getName() != null && organization.getName() == null){
                    organization.setName(jsonRequest.getName());
                    userManager.updateOrganization(organization);
                }
            } catch (Exception e) {
                e.printStackTrace();
                jsonResponse.setError("Error updating organization");
            }

            String jsonStr = gson.toJson(jsonResponse);
            log.debug(jsonStr);
            res.setContentType("javascript/json");
            try {
                res.getWriter().write(jsonStr);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        } finally {
            PerformanceMonitor.endTime("UserNodeServiceUpdateOrganizationRequestHandler.handleRequest");
        }
    }
    
    /**
     * Lazily creates one shared handler; later calls return the same object.
     */
    public static UserNodeServiceRequestHandler getInstance() {
        if (requestHandler == null) {
            requestHandler = new UserNodeServiceUpdateOrganizationRequestHandler();
        }
        return requestHandler;
    }
}
