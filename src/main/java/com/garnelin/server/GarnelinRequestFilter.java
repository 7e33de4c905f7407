/*
 * Detects expired sessions and then applies the anonymous-user check. A request that carries a
 * JSESSIONID cookie but has no live session is redirected to the session-expired page, and the
 * chain is not continued. Otherwise UserManagerClient decides, and the chain continues only when
 * that call returns false.
 */
package com.garnelin.server;

import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.IndexUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class GarnelinRequestFilter implements Filter {
	private static final Log log = LogFactory.getLog(GarnelinRequestFilter.class);

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException

	{
		HttpServletRequest hRequest = null;
		HttpServletResponse hResponse = null;;
		if(request instanceof HttpServletRequest)
		{
			hRequest =(HttpServletRequest)request;
		}

		if(response instanceof HttpServletResponse)
		{
			hResponse = (HttpServletResponse) response;
		}

		String uri = hRequest.getRequestURI();

		// getSession(false) never creates a session. A stale cookie with no session therefore
		// means the container no longer knows the browser's session. The expired page itself is
		// excluded because its own request still carries the stale cookie and would otherwise
		// redirect in a loop.
		if (hRequest.getSession(false) == null
				&& IndexUtil.getCookie("JSESSIONID", hRequest) != null
				&& !uri.contains("sessionExpired.jsp")) {

			log.info("Session has expired.");
			hResponse.sendRedirect("/user/sessionExpired.jsp");

		} else {

			// perform anonymous user control
			if (!UserManagerClient.redirectIfRequiredIfUserAnonymous(hRequest,
					hResponse))
				filterChain.doFilter(request, response);
		}


	}

	public void init(FilterConfig filterConfig) throws ServletException {

	}

}
