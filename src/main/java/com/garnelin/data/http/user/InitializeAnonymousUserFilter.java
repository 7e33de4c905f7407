/*
 * Servlet filter that, on nodes configured as search application nodes, holds each request until
 * UserManagerClient.defaultDataSetupInProgress turns false. It then lets
 * UserManagerClient.initializeUser work on the request and response before passing them down the
 * chain. On other nodes requests pass straight through. Any failure while waiting or initializing
 * is rethrown as a ServletException carrying only the message, and the chain is then not called.
 */
package com.garnelin.data.http.user;

import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Initialize the anonymous user. 
 */
public class InitializeAnonymousUserFilter implements Filter {
   
	Configuration configuration = Configuration.getInstance(); 
	    
    static Logger log = Logger.getLogger(InitializeAnonymousUserFilter.class);
	
	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest hRequest = null; 
		HttpServletResponse hResponse = null; 
		
		if (  request instanceof HttpServletRequest )
			hRequest = (HttpServletRequest) request; 
		
		if ( response instanceof HttpServletResponse )
			hResponse = (HttpServletResponse) response; 
		
		hRequest.getRequestURI();
		    
	    if ( this.configuration.isSearchApplicationNode() ) {	    
		    try {
		    	
		    	// Polls once per second with no limit, so the request thread stays blocked for as
		    	// long as the flag remains true.
		    	while( UserManagerClient.defaultDataSetupInProgress ) {
		    		Thread.sleep(1000); 
		    		log.info("Waiting for the default data setup to complete, UserManagerClient.defaultDataSetupInProgress flag is :" + UserManagerClient.defaultDataSetupInProgress);
		    	}
		    	
		    	// Runs only after the setup flag has cleared, so user initialization never
		    	// overlaps the default data setup.
		    	UserManagerClient.initializeUser(hRequest, hResponse);
		    } catch ( Exception e) {
		    	e.printStackTrace();
		    	throw new ServletException(e.getMessage());
		    }
	    }
	    
	    chain.doFilter(request, response);

	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

}
