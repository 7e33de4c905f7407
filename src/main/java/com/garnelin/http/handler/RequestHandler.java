/*
 * Base type for HTTP request handlers, each of which gets the session's SearchUserState along with
 * the servlet request and response; it also offers a shared helper that forwards to a successURL
 * parameter.
 */
package com.garnelin.http.handler;

import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.handler.UserRequestHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class RequestHandler {

	static Logger log = Logger.getLogger(RequestHandler.class);
	
	public abstract void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action);

	public void forwardToSuccessURL(HttpServletRequest req, HttpServletResponse res) {

		String url = req.getParameter("successURL");

		try {
			// Forwards only when successURL is present and UserRequestHandler.isForwardablePath
			// accepts it; otherwise nothing happens, and any forward error is logged.
			if (url != null && UserRequestHandler.isForwardablePath(url)) {
				req.getRequestDispatcher(url).forward(req, res);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}

	}
	
}
