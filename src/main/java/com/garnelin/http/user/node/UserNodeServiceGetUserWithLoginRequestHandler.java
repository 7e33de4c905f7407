/*
 * Looks up a login given in the plain "login" request parameter, not in a JSON body, and reports
 * whether it exists in the persisted user node info holder. A found entry fills the response with
 * its email, login, names, password and id, with loginExists true. An unknown login gives
 * loginExists false, and a holder that cannot be loaded gives the error "systemError".
 */
package com.garnelin.http.user.node;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.node.data.UserNodeInfo;
import com.garnelin.http.user.node.data.UserNodeInfoHolder;
import com.garnelin.http.user.node.json.UserNodeServiceGetUserWithLoginResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceGetUserWithLoginRequestHandler extends UserNodeServiceRequestHandler {

    Logger log = Logger.getLogger(this.getClass().getName());
    UserManager userManager = UserManager.getInstance();
    private static UserNodeServiceRequestHandler requestHandler;
    private Gson gson = null;
    
    public UserNodeServiceGetUserWithLoginRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        UserNodeInfoHolder userNodeInfoHolder = getUserNodeInfoHolder();

        UserNodeServiceGetUserWithLoginResponse jsonResponse = new UserNodeServiceGetUserWithLoginResponse();

        // The next check reads this error back, so the lookup runs only when the holder was loaded
        // and no error was set.
        if (userNodeInfoHolder == null) {
            jsonResponse.setError("systemError");
        }
        if (jsonResponse.getError() == null) {
            // A missing parameter arrives as null and is passed to the lookup as is.
            String login = req.getParameter("login");
            log.info("Getting user information for login:" + login);
            UserNodeInfo userNodeInfo = userNodeInfoHolder.getUserNodeInfoForLogin(login);
            if (userNodeInfo != null) {
                log.info("Found user information for login:" + login + " id:" + userNodeInfo.getId() + " email:" + userNodeInfo.getEmail());
                // loginExists is set explicitly in both lookup branches but not on the
                // system-error path.
                jsonResponse.setLoginExists(true);
                jsonResponse.setEmail(userNodeInfo.getEmail());
                jsonResponse.setLogin(userNodeInfo.getLogin());
                jsonResponse.setFirstName(userNodeInfo.getFirstName());
                jsonResponse.setLastName(userNodeInfo.getLastName());
                jsonResponse.setPassword(userNodeInfo.getPassword());
                jsonResponse.setId(userNodeInfo.getId());
            } else {
                log.info("No user information found for login:" + login);
                jsonResponse.setLoginExists(false);
            }
        }

        // the response carries the password, so it is not logged
        String jsonStr = gson.toJson(jsonResponse);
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
            requestHandler = new UserNodeServiceGetUserWithLoginRequestHandler();
        }
        return requestHandler;
    }

 
}
