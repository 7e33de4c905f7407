/*
 * Subclass that forwards events only while the Configuration singleton has a default auth token,
 * re-setting that token on every event. It reports the instanceName system property as the data
 * source name when that property is set.
 */
package com.garnelin.agent.log4j;

import com.garnelin.data.util.Configuration;

import org.apache.log4j.spi.LoggingEvent;

public class GarnelinAppenderTester extends GarnelinAppender {

	public GarnelinAppenderTester() {
		System.out.println("Using GarnelinAppenderTester for testing purposes on DEV");
	}
	
	/**
	 * Initialized after the superclass constructor has already started the worker thread.
	 */
	private Configuration configuration = Configuration.getInstance();

	@Override
	protected void append(LoggingEvent loggingEvent) {
		// While the token is null, events are dropped without being counted.
		if(configuration.getDefaultAuthToken() != null) {
			setAuthToken(configuration.getDefaultAuthToken());
			super.append(loggingEvent);
		}
	}
	
	@Override
	public String getDataSourceName() {

		// Example: -DinstanceName=node1 makes "node1" the data source name in request metadata.
		String instanceName = System.getProperty("instanceName");
		if (instanceName != null) {
			return instanceName;
		}

		return super.getDataSourceName();
	}
}
