/*
 * Counts sessions as they are created and refuses any session that starts before the application
 * context is initialized, by invalidating it and throwing. In a development environment each new
 * session gets a debugInfoOnPage attribute set to true.
 */
package com.garnelin.data.http;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

public class DataHttpSessionListener implements HttpSessionListener {
	
	public static Logger log = Logger.getLogger(DataHttpSessionListener.class);

	Configuration configuration = Configuration.getInstance();
	
	/**
	 * Running total of sessions created through this listener instance; sessionDestroyed never
	 * decrements it, so it is not a live count.
	 */
	private long totalSessions = 0; 

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		totalSessions++; 
		log.info("Created new session:" + event.getSession().getId() + " TotalSessions:" + totalSessions);
		if (!IndexUtil.isApplicationContextInitialized()) {			
			// Invalidated before throwing so the refused session does not stay registered with the
			// container.
			event.getSession().invalidate();
			throw new IllegalStateException("Application Context Not Initialized");
		}
		// For a development environment, set the debugInfoOnPage flag on the session. 		
        if (IndexUtil.isDevelopmentEnvironment() ) {
        	log.info("For environment:" + configuration.getEnvironment() + " setting debugInfoOnPage flag to true.");
        	event.getSession().setAttribute("debugInfoOnPage", true);
        }
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {		
		log.info("Session destroyed");
	}

}
