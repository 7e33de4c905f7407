/*
 * Logs the data request parameter and writes no response. The single instance is created when the
 * class loads, and getInstance returns it.
 */
package com.garnelin.http.handler;

import com.garnelin.http.SearchUserState;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class TestHandler extends RequestHandler {

	Logger log = Logger.getLogger(getClass().getName());
	
	private static TestHandler handler = new TestHandler();
	
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		log.info("TestHandler");
		String data = req.getParameter("data");
		log.info(data);
	}
	
	public static TestHandler getInstance() {
		return handler;
	}
}
