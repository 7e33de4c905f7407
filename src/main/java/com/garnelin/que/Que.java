/*
 * Contract for a named queue that accepts Serializable objects and hands back batches of entries
 * from its head.
 */
package com.garnelin.que;

import java.io.Serializable;
import java.util.List;

public interface Que {

	public static final String QUEUED = "QUEUED";
	
	public String getQueName();
	List<QuedEntry> getFromHead(int numEntries, boolean deleteFromTop) throws QueException;
	public void add(Serializable obj) throws QueException;
	public String getQueId();
	
}
