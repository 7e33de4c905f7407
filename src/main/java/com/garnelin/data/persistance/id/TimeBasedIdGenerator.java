package com.garnelin.data.persistance.id;

import com.garnelin.data.util.Configuration;

/**
 * The Class TimeBasedIdGenerator.
 */
public class TimeBasedIdGenerator implements IdGenerator {

	/** The last id generated. */
	private long lastIdGenerated = 0;
	
	private boolean useConsistantIds = Configuration.getInstance().isUseConsistantIdsForIdGenerator();

	/** The singleton instance of idGenerator */
	private static TimeBasedIdGenerator idGenerator = null;
	
	static{
		idGenerator=new TimeBasedIdGenerator();
	}
	
	/* (non-Javadoc)
	 * @see com.garnelin.data.persistance.id.IdGenerator#getNextId(java.lang.String)
	 */
	public synchronized String getNextId(String type) {
		// When consistent ids are configured every call starts from this fixed base, so ids run
		// base, base+1, base+2 and so on, the same on every run.
		long newid=1000000000000l;
		if(!useConsistantIds)
		{
			newid=System.currentTimeMillis();
		}
		// Keeps ids strictly increasing within this instance even when the clock repeats or steps
		// back: two calls in millisecond t give t and t+1.
		if(newid<=lastIdGenerated){
			newid=lastIdGenerated+1;
		}
		lastIdGenerated=newid;
		return String.valueOf(lastIdGenerated);
	}

	/**
	 * Gets the single instance of TimeBasedIdGenerator.
	 *
	 * @return single instance of TimeBasedIdGenerator
	 */
	public static TimeBasedIdGenerator getInstance(){
		return idGenerator;
	}
	
}
