/*
 * Combines Task with Serializable and Callable<Boolean>, so a search index task can be submitted
 * to an executor and serialized.
 */
package com.garnelin.data.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

public interface SearchIndexTask extends Task, Serializable, Callable<Boolean> {

	public String getSearchIndexIdentifier();
	
	public boolean readyToRun();
	
	public String getOrganizationId();
	
	public long getNumEntriesProcessed();
}
