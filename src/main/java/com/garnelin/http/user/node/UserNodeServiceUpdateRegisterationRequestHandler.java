/*
 * Updates the stored profile of an existing user from a JSON request and answers with JSON. The
 * handler takes the shared user info holder from its base class and looks up the user by login. It
 * then overwrites the profile fields, saves the whole holder while holding its lock, and writes
 * either the user's id or an error constant back to the client.
 */
package com.garnelin.http.user.node;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Constants;
import com.garnelin.http.user.node.data.UserNodeInfo;
import com.garnelin.http.user.node.data.UserNodeInfoHolder;
import com.garnelin.http.user.node.json.UserNodeServiceUpdateRequestJson;
import com.garnelin.http.user.node.json.UserNodeServiceUpdateResponseJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceUpdateRegisterationRequestHandler extends
		UserNodeServiceRequestHandler {

	Logger log = Logger.getLogger(getClass().getName());
	UserManager userManager = UserManager.getInstance();

	private static UserNodeServiceRequestHandler requestHandler;
	private Gson gson = null;

	public UserNodeServiceUpdateRegisterationRequestHandler() {
		super();
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res,
			String action) {
		UserNodeInfoHolder userNodeInfoHolder = getUserNodeInfoHolder();
		// With no stored holder, an empty one is made under a fixed persistence id, so a save from
		// this request goes to that id.
		if (userNodeInfoHolder == null) {
			userNodeInfoHolder = new UserNodeInfoHolder();
			userNodeInfoHolder.setPersistanceId("userNodeInfo1");
		}
		String json = req.getParameter("json");
		UserNodeServiceUpdateRequestJson jsonRequest = gson.fromJson(json,
				UserNodeServiceUpdateRequestJson.class);
		UserNodeServiceUpdateResponseJson jsonResponse = new UserNodeServiceUpdateResponseJson();

		UserNodeInfo userNodeInfo = userNodeInfoHolder.getUserNodeInfoForLogin(jsonRequest
				.getLogin());
		if (userNodeInfo != null) {
			// Email, first name and last name are copied even when the request leaves them out, so
			// a missing value clears the stored one, whereas the password is kept unless the
			// request sends one.
			userNodeInfo.setEmail(jsonRequest.getEmail());
			if(jsonRequest.getPassword()!= null){
				if(!userNodeInfo.getPassword().equals(jsonRequest.getPassword())){
					log.info("Password changed for user.login:" + jsonRequest.getLogin()
							+ " id:" + userNodeInfo.getId());
				}
				userNodeInfo.setPassword(jsonRequest.getPassword());
			}
			userNodeInfo.setFirstName(jsonRequest.getFirstName());
			userNodeInfo.setLastName(jsonRequest.getLastName());
			log.info("Updating userNodeInfo id: "+userNodeInfo.getId());
			
			// Saving under the holder's lock keeps two requests on the same holder from saving at
			// once. The id is set only when the save succeeds, so a failed save answers with the
			// error and no id.
			synchronized(userNodeInfoHolder){
				try {
					//save the user info holder
					saveUserNodeInfoHolder(userNodeInfoHolder);
					jsonResponse.setId(userNodeInfo.getId());
				} catch (Exception e) {
					jsonResponse.setError(Constants.errorCreatingUserNodeInfo);
				}
			}
		} else {
			jsonResponse.setError(Constants.noUserPresent);
			log.info("noUserPresent: "+jsonRequest.getLogin());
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
	 * Creates the instance on the first call and returns that same instance afterwards, so its
	 * Gson object and fields are shared by every request that uses it.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UserNodeServiceUpdateRegisterationRequestHandler();
		}
		return requestHandler;
	}

}
