/*
 * Base type for data hub endpoints: each one is a servlet that handles a request through
 * handleRequest, which receives an action string as well as the request and response.
 */
package com.garnelin.data.hub.handler;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class DataHubRequestHandler extends HttpServlet {

	private static final long serialVersionUID = 1759785677387021047L;
	
	static Logger log = Logger.getLogger(DataHubRequestHandler.class);
	
	public DataHubRequestHandler() {
		
	}

	/**
	 * Implementations write their own response body and receive the action chosen by the caller.
	 */
	public abstract void handleRequest(HttpServletRequest req,
			HttpServletResponse res, String action);

}
