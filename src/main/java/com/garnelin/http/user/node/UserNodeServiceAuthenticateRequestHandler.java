/*
 * Checks a login and password against the persisted user node info holder and reports the outcome
 * as JSON. The "json" parameter supplies the login and password, and the login is looked up in the
 * holder. The reply either carries the stored node placement and profile fields, or an error code
 * from Constants saying the login is unknown or the password does not match.
 */
package com.garnelin.http.user.node;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.util.Constants;
import com.garnelin.http.user.node.data.UserNodeInfo;
import com.garnelin.http.user.node.data.UserNodeInfoHolder;
import com.garnelin.http.user.node.json.UserNodeServiceAuthenticateRequestJson;
import com.garnelin.http.user.node.json.UserNodeServiceAuthenticateResponseJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceAuthenticateRequestHandler extends UserNodeServiceRequestHandler {

    private static UserNodeServiceRequestHandler requestHandler;

    Logger log = Logger.getLogger(this.getClass().getName());
    private Gson gson = null;

    public UserNodeServiceAuthenticateRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        // May be null if the holder could not be loaded; that case is treated the same as an
        // unknown login.
        UserNodeInfoHolder userNodeInfoHolder = getUserNodeInfoHolder();

        String json = req.getParameter("json");
        UserNodeServiceAuthenticateRequestJson jsonRequest = gson.fromJson(json, UserNodeServiceAuthenticateRequestJson.class);

        UserNodeServiceAuthenticateResponseJson jsonResponse = new UserNodeServiceAuthenticateResponseJson();
        
        UserNodeInfo userNodeInfo = null;
        if (userNodeInfoHolder != null) {
            userNodeInfo = userNodeInfoHolder.getUserNodeInfoForLogin(jsonRequest.getLogin()); 
        } else {
            log.warn("userNodeInfoHolder is null, no user data present");
        }
        // There are three outcomes. No entry gives emailNotPresent, and an exact string match of
        // the stored and sent passwords fills the response. Any other password gives
        // passwordNoMatch.
        if (userNodeInfo == null) {
            jsonResponse.setError(Constants.emailNotPresent);
            // log only the login, the request json carries the password
            log.info("EmailNotPresent: " + (jsonRequest == null ? null : jsonRequest.getLogin()));
        } else if (userNodeInfo.getPassword().equals(jsonRequest.getPassword())) {
            // On success only these eight fields are copied; the password is not placed in the
            // response.
            jsonResponse.setClusterId(userNodeInfo.getClusterId());
            jsonResponse.setDataCentreId(userNodeInfo.getDataCentreId());
            jsonResponse.setEmail(userNodeInfo.getEmail());
            jsonResponse.setId(userNodeInfo.getId());
            jsonResponse.setNodeId(userNodeInfo.getNodeId());
            jsonResponse.setFirstName(userNodeInfo.getFirstName());
            jsonResponse.setLastName(userNodeInfo.getLastName());
            jsonResponse.setLogin(userNodeInfo.getLogin());
        } else {
            jsonResponse.setError(Constants.passwordNoMatch);
            log.info("PasswordNoMatch: " + jsonRequest.getLogin());
        }

        String jsonStr = gson.toJson(jsonResponse);
        log.debug(jsonStr);
        res.setContentType("javascript/json");
        try {
            res.getWriter().write(jsonStr);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }
  
    /**
     * Created on first call and reused afterwards.
     */
    public static UserNodeServiceRequestHandler getInstance() {
        if (requestHandler == null) {
            requestHandler = new UserNodeServiceAuthenticateRequestHandler();
        }
        return requestHandler;
    }

 
}
