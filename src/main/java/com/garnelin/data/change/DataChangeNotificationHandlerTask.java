/*
 * Base task run on the handler pool: call passes the stored request to notifyChange, whose empty
 * body here is overridden by subclasses, and returns TRUE whenever notifyChange returns without
 * throwing.
 */
package com.garnelin.data.change;

import java.util.concurrent.Callable;

public class DataChangeNotificationHandlerTask implements Callable<Boolean>{

	private DataChangeNotificationRequest request;

	@Override
	public Boolean call() throws Exception {
		notifyChange(request);
		return Boolean.TRUE;
	}
	
	public void notifyChange(DataChangeNotificationRequest request) {
		
	}

	public DataChangeNotificationRequest getRequest() {
		return request;
	}

	public void setRequest(DataChangeNotificationRequest request) {
		this.request = request;
	}

}
