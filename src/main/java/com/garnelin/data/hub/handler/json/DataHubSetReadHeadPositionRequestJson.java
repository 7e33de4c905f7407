package com.garnelin.data.hub.handler.json;

/**
 * A request for a Diviner to set the read head position of a data tape, either by time interval
 * or by entry number.
 * 
 *
 *
 */
public class DataHubSetReadHeadPositionRequestJson extends DataHubOperationRequestJson {

	/**
	 * The time interval to set the tape read head to (if time interval based)
	 */
	private long timeInterval;
	
	
	/**
	 * The entry number to set the tape read head to (if entry number based)
	 */
	private long entryNumber;
	
	

	
	/**
	 * Gets the time interval to set the tape read head to (if time interval based)
	 * @return the time interval to set the tape read head to (if time interval based)
	 */
	public long getTimeInterval() {
		// Both position fields default to 0 and nothing here records which one applies, so a 0
		// cannot be told apart from an unset value.
		return timeInterval;
	}

	/**
	 * Sets the time interval to set the tape read head to (if time interval based)
	 * @param time_intervalIn the time interval to set the tape read head to (if time interval based)
	 */
	public void setTimeInterval(long time_intervalIn) {
		this.timeInterval = time_intervalIn;
	}

	/**
	 * Gets the entry number to set the tape read head to (if entry number based)
	 * @return The entry number to set the tape read head to (if entry number based)
	 */
	public long getEntryNumber() {
		return entryNumber;
	}

	/**
	 * Sets the entry number to set the tape read head to (if entry number based)
	 * @param entry_numberIn the entry number to set the tape read head to (if entry number based)
	 */
	public void setEntryNumber(long entry_numberIn) {
		// Setting one position leaves the other unchanged; this class never clears the field that
		// does not apply.
		this.entryNumber = entry_numberIn;
	}


	
	
  
  
    

}
