/*
 * Returns the plan metadata as JSON. A fresh UserNodeMetaDataJson is filled by
 * UserManager.setPlanDataInfo and written to the response; the request parameters and action are
 * not read.
 */
package com.garnelin.http.user.node;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.node.json.UserNodeMetaDataJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class NodeServiceMetaDataRequestHandler extends UserNodeServiceRequestHandler {
	private UserManager userManager = UserManager.getInstance();
	private static UserNodeServiceRequestHandler requestHandler;

	Logger log = Logger.getLogger(this.getClass().getName());
	private Gson gson = null;
	
	public NodeServiceMetaDataRequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}
	
	
	/**
	 * Created on first call and reused afterwards, so the Gson and UserManager it holds are shared
	 * across requests.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new NodeServiceMetaDataRequestHandler();
		}
		return requestHandler;
	}
	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		log.info("Getting all metaData");
		UserNodeMetaDataJson unmdj = new UserNodeMetaDataJson();
		userManager.setPlanDataInfo(unmdj);
		String jsonStr = gson.toJson(unmdj);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
}
