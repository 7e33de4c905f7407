package com.garnelin.data.index.test;

import org.apache.log4j.Level;

public class SampleData
{
	public long delay;
	public String data;
	public Level logLevel;
	public long logEntryCount;
	public long timeInMillis;
	public String timeAsString;
	
	
	/** the following fields are only filled in for normal (info) entries, see fieldsAdded **/
	//five fields
	public String cos;
	public String sin;
	public String tan;
	public String CPU;
	public String memory;
	
	/**
	 * True only for INFO entries; the five string fields stay null otherwise.
	 */
	public boolean fieldsAdded;
}
