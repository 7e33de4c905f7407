package com.garnelin.data.input;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * This is the query object used for deleting data entries within a shard,
 * given by a range of entry numbers.
 *
 */
public class DeleteShardEntryQuery implements Serializable{
	
	
	static transient Logger log = Logger.getLogger(DeleteShardEntryQuery.class);
	/**
	 * Keep this value unchanged while the fields stay compatible, or queries serialized earlier
	 * will fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Start and end entry numbers bound the range to delete; both are 0 until set.
	 */
	private long startTapeEntryNumber ;
	
	private long endTapeEntryNumber;

	public long getStartTapeEntryNumber() {
		return startTapeEntryNumber;
	}

	public void setStartTapeEntryNumber(long startTapeEntryNumber) {
		this.startTapeEntryNumber = startTapeEntryNumber;
	}

	public long getEndTapeEntryNumber() {
		return endTapeEntryNumber;
	}

	public void setEndTapeEntryNumber(long endTapeEntryNumber) {
		this.endTapeEntryNumber = endTapeEntryNumber;
	}
	

	
	
}
