/*
 * Registers a login in the persisted user node info holder. The "json" parameter becomes a
 * register request, which registerUser processes. It loads the holder, or starts a new one under
 * the same key getUserNodeInfoHolder reads, and refuses a login already present. Otherwise it
 * builds a new entry, adds it and saves the holder. The reply holds the entry's id or an error
 * code from Constants.
 */
package com.garnelin.http.user.node;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.persistance.id.IdGenerator;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Constants;
import com.garnelin.http.user.node.data.UserNodeInfo;
import com.garnelin.http.user.node.data.UserNodeInfoHolder;
import com.garnelin.http.user.node.json.UserNodeServiceRegisterRequestJson;
import com.garnelin.http.user.node.json.UserNodeServiceRegisterResponseJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceRegistrationRequestHandler extends UserNodeServiceRequestHandler {

    Logger log = Logger.getLogger(this.getClass().getName());
    UserManager userManager = UserManager.getInstance();
    /**
     * Built eagerly when the class loads, so getInstance just returns it.
     */
    private static UserNodeServiceRequestHandler requestHandler = new UserNodeServiceRegistrationRequestHandler();
    private Gson gson = null;
    
    /**
     * Supplies ids for new entries when the request gives none.
     */
    private IdGenerator idGenerator = TimeBasedIdGenerator.getInstance();

    public UserNodeServiceRegistrationRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        String json = req.getParameter("json");
        UserNodeServiceRegisterRequestJson jsonRequest = gson.fromJson(json, UserNodeServiceRegisterRequestJson.class);

        UserNodeServiceRegisterResponseJson jsonResponse = new UserNodeServiceRegisterResponseJson();

        registerUser(jsonRequest, jsonResponse);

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
     * Public, so it can be called without an HTTP request; it writes results only into the passed
     * response object.
     */
    public void registerUser(UserNodeServiceRegisterRequestJson jsonRequest, UserNodeServiceRegisterResponseJson jsonResponse) {
        UserNodeInfoHolder userNodeInfoHolder = getUserNodeInfoHolder(); 
        if (userNodeInfoHolder == null) {
        	// A fresh holder gets the id "userNodeInfo1", the key getUserNodeInfoHolder loads, so
        	// once it is saved, later registrations find it.
        	userNodeInfoHolder = new UserNodeInfoHolder();
        	userNodeInfoHolder.setPersistanceId("userNodeInfo1");
        }
        
        UserNodeInfo userNodeInfo = userNodeInfoHolder.getUserNodeInfoForLogin(jsonRequest.getLogin());
        // Duplicate logins are rejected with loginExists, and nothing is saved.
        if (userNodeInfo != null) {
            jsonResponse.setError(Constants.loginExists);
            log.info("loginExists: " + userNodeInfo.getId());
        } else {
            userNodeInfo = new UserNodeInfo();
            userNodeInfo.setClusterId(jsonRequest.getClusterId());
            userNodeInfo.setDataCentreId(jsonRequest.getDataCentreId());
            userNodeInfo.setEmail(jsonRequest.getEmail());
            userNodeInfo.setLogin(jsonRequest.getLogin());
            userNodeInfo.setNodeId(jsonRequest.getNodeId());
            userNodeInfo.setPassword(jsonRequest.getPassword());
            // A caller-supplied user id is kept as the entry id; without one, an id is generated
            // for the userNodeInfoType.
            if (jsonRequest.getUserId() != null) {
                userNodeInfo.setId(jsonRequest.getUserId());
            } else {
                userNodeInfo.setId(idGenerator.getNextId(Constants.userNodeInfoType));
            }
            userNodeInfo.setFirstName(jsonRequest.getFirstName());
            userNodeInfo.setLastName(jsonRequest.getLastName());
            userNodeInfo.setInternalUser(jsonRequest.isInternalUser());
            // Locking on the holder keeps the add and the save of one registration together,
            // against other code synchronizing on the same holder object.
            synchronized (userNodeInfoHolder) {
                userNodeInfoHolder.addUserNodeInfo(userNodeInfo);
                try {
                    saveUserNodeInfoHolder(userNodeInfoHolder);
                } catch (Exception e) {
                    // A failed save is reported as errorCreatingUserNodeInfo; the exception itself
                    // is not logged.
                    jsonResponse.setError(Constants.errorCreatingUserNodeInfo);
                }
            }
            log.info("Adding userNodeInfo: " + userNodeInfo);
            // The new entry's id goes into the response alongside any save error.
            jsonResponse.setId(userNodeInfo.getId());
        }
    }
  
    /**
     * Returns the instance built at class load; no lazy creation happens here.
     */
    public static UserNodeServiceRequestHandler getInstance() {
        return requestHandler;
    }

 
}
