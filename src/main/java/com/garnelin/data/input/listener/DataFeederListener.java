package com.garnelin.data.input.listener;

/**
 * Listener for the Data Feed Event.
 */
public interface DataFeederListener {
	/**
	 * Receives each feed event. Its event type tells which fields apply.
	 */
	void event(DataFeedEventInfo event);
}
