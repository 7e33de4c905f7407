/*
 * Gates each request before it reaches the web application. First, while the maintenance flag is
 * on, any URI outside the common, image and admin paths is redirected to a maintenance page. Then,
 * if the configuration restricts URLs, the URI is checked against the node roles this instance
 * has. Allowed requests continue down the filter chain, and refused ones get a short fixed text
 * body and a warning log.
 */
package com.garnelin.server;

import com.garnelin.data.util.Configuration;
import com.garnelin.http.user.AccessRistrictionUtil;

import java.io.IOException;
import java.io.PrintWriter;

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

public class AccessCheckFilter implements Filter {
	private static final Log log = LogFactory.getLog(AccessCheckFilter.class);

	private Configuration configuration = Configuration.getInstance();

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException

	{
		HttpServletRequest hRequest = null;
		HttpServletResponse hResponse = null;;
		if (request instanceof HttpServletRequest) {
			hRequest = (HttpServletRequest) request;
		}

		if (response instanceof HttpServletResponse) {
			hResponse = (HttpServletResponse) response;
		}

		String uri = hRequest.getRequestURI();

		//Put up maintenance mode jsp if necessary
		if (AccessRistrictionUtil.maintenanceOn && uri != null && !(uri.contains("/common/")
				|| uri.contains("/images/") || uri.contains("/admin/"))) {
			hResponse.sendRedirect("/common/maintenance.jsp");
			return;
		}

		boolean allow = false;

		// With restriction switched off, every URI passes.
		if (configuration.isRistrictAccessToURLs()) {
			allow = allowAccess(uri);
		} else {
			allow = true;
		}

		if (!allow) {
			log.warn("Access to URL " + uri + " not allowed on this instance.");
			// The refusal writes only a fixed body and flushes it. No status is set here, so the
			// response keeps whatever status it already had.
			PrintWriter pw = new PrintWriter(hResponse.getOutputStream());
			pw.write("GarneLin");
			pw.flush();
			return;
		} else {
			filterChain.doFilter(request, response);
		}

	}

	/**
	 * Checks each configured role in turn and returns true on the first prefix that matches.
	 * Several roles can be active at once. A search application node allows every URI. For
	 * example, a node that only ingests data refuses "/engine/q" and allows "/admin/x".
	 */
	private boolean allowAccess(String uri) {

		if (configuration.isDataHubNode() || configuration.isDataHubRelayNode()) {
			if (uri.startsWith("/datahub") || uri.startsWith("/admin/"))
				return true;
		}
		if (configuration.isSearchEngineNode()) {

			if (uri.startsWith("/engine") || uri.startsWith("/admin/"))
				return true;
		}
		if (configuration.isUserDataServiceNode()) {
			if (uri.startsWith("/usernode") || uri.startsWith("/admin/"))
				return true;
		}
		if (configuration.isSearchApplicationNode()) {
			return true;
		}
		if (configuration.isDataInjestNode()) {
			if (uri.startsWith("/admin/"))
				return true;
		}
		return false;

	}

	public void init(FilterConfig filterConfig) throws ServletException {

	}
}
