package com.garnelin.data.hub.handler.json;

/**
 * Object holding the state tracking information about a tape
 *
 */
public class TapeStateJson {
	
	
	/**
	 * No-argument constructor. A fresh state is live with priority 1; counters are 0 and rate
	 * strings null.
	 */
	public TapeStateJson() {}
	
	/**
	 * The Id of the tape, this field is used to keep track of the queue state so we can match it with the 
	 * other fields in the the request + response
	 */
	private String queueId;
	
	
  /**
   * Whether the data tape is a live data tape or a closed data tape
   */
	private boolean isLive = true;
	
	
  /**
   * The last time there was a result retrieved from a call for data don't count calls
   * with no results or retrieves that are used for bookkeeping
   */
  private long lastNotEmptyRetrieval;
  
  /**
   * The total log entries coming into the tape
   */
  private long totalLogEntriesQueued;
  
 
  /**
   * The peak rate of log entries coming into a tape (per second)
   */
  private String peakRateLogEntriesQueuedPerSecond;
  
  
  /**
   * The current rate of log entries coming into a tape (per second)
   */
  private String currentRateLogEntriesQueuedPerSecond;
  
  
  /**
   * Total number of log entries retrieved
   */
  private long totalLogEntriesRetrieved;
  
  
  
  /**
   * The peak rate of retrievals from the tape (per second), retrievals 
   * that did not result in any data are NOT counted because they are considered bookkeeping calls)
   */
  private String peakRateLogEntriesRetrievedPerSecond;
  
  
  /**
   * The current rate of retrievals (per second), retrievals that did
   * not result in any data are NOT counted because they are considered bookkeeping calls)
   */
  private String currentRateLogEntriesRetrievedPerSeconds;

  
  /**
   * Total number times the retrieval for data on the queue has been called, this count does not include
   * puts that resulted in no data retrievals because those puts don't actually bring in data
   */
  private long numRetrievals;
  
  /**
   * Total number times the addition of data on the queue has been called
   */
  private long numAdditions;
  
  /**
   * The priority of the tape
   */
  private int priority = 1;
	
	
	/**
	 * Whether the data tape is a live data tape or a closed data tape
	 * @return whether the data tape is a live data tape or a closed data tape
	 */
	public boolean isLive() {
		// Defaults to true, so a state that is never updated reports a live tape.
		return isLive;
	}
	
	
	/**
	 * Sets whether the data tape is a live data tape or a closed data tape
	 * @param is_liveIn whether the data tape is a live data tape or a closed data tape
	 */
	public void setLive(boolean is_liveIn) {
		this.isLive = is_liveIn;
	}
	
	
	
	/**
	 * Gets the last time there was a result retrieved from a call for data don't count calls
     * with no results or retrieves that are used for bookkeeping
	 * @return the last not empty retrieve
	 */
	public long getLastNotEmptyRetrieval() {
		// 0 until set; the unit of the time is not fixed by this class.
		return lastNotEmptyRetrieval;
	}


	/**
	 * Sets the last time there was a result retrieved from a call for data don't count calls
     * with no results or retrieves that are used for bookkeeping
	 * @param last_not_empty_retrievalIn the last not empty retrieve
	 */
	public void setLastNotEmptyRetrieval(long last_not_empty_retrievalIn) {
		this.lastNotEmptyRetrieval = last_not_empty_retrievalIn;
	}
	

	
	/**
	 * Gets the Total log entries retrieved
	 * @return The Total log entries retrieved
	 */
	public long getTotalLogEntriesRetrieved() {
		// Counts entries, while numRetrievals counts calls. For four calls where one returns
		// nothing and three return 10 entries each, this is 30 and numRetrievals is 3.
		return totalLogEntriesRetrieved;
	}


	/**
	 * Sets the Total log entries retrieved
	 * @param total_log_entries_retrievedIn the total number of log entries that have been retrieved 
	 */
	public void setTotalLogEntriesRetrieved(long total_log_entries_retrievedIn) {
		this.totalLogEntriesRetrieved = total_log_entries_retrievedIn;
	}


	/**
	 * Gets the total number times the retrieval for data on the queue has been called, this count does not include
	 * puts that resulted in no data retrievals because those puts don't actually bring in data
	 * @return total number times the retrieval for data on the queue has been called
	 */
	public long getNumRetrievals() {
		// Calls that returned no data are left out, so this can be lower than the real number of
		// calls.
		return numRetrievals;
	}


	/**
	 * Sets the total number times the retrieval for data on the queue has been called, this count does not include
	 * puts that resulted in no data retrievals because those puts don't actually bring in data
	 * @param num_retrievalsIn the total number times the retrieval for data on the queue has been called
	 */
	public void setNumRetrievals(long num_retrievalsIn) {
		this.numRetrievals = num_retrievalsIn;
	}


	/**
	 *  Gets the total number times the addition of data on the queue has been called
	 * @return  the total number times the addition of data on the queue has been called
	 */
	public long getNumAdditions() {
		// Counts calls, not entries: two additions of 50 entries each give 2 here and 100 in
		// totalLogEntriesQueued.
		return numAdditions;
	}


	/**
	 * Sets the total number times the addition of data on the queue has been called
	 * @param num_additionsIn the total number times the addition of data on the queue has been called
	 */
	public void setNumAdditions(long num_additionsIn) {
		this.numAdditions = num_additionsIn;
	}
	
	
	/**
	 * Gets the priority of the tape
	 * 
	 * @return the priority of the tape
	 */
	public int getPriority() {
		// Defaults to 1; any int is accepted, with no range check here.
		return priority;
	}
	
	/**
	 * Sets the priority of the tape
	 * 
	 * @param priority_in the priority of the tape
	 */
	public void setPriority(int priority_in) {
		this.priority = priority_in;
	}


	/**
	 * Gets the id that defines this tape
	 * @return the id of the tape
	 */
	public String getQueueId() {
		// Matches this state with the other fields of the request and response; null until set, so
		// matching on it needs a set id.
		return queueId;
	}


	/**
	 * Sets the id that defines this tape
	 * @param tape_idIn the id of the tape
	 */
	public void setQueueId(String tape_idIn) {
		// Stored as given; no check for null or duplicate ids.
		this.queueId = tape_idIn;
	}
	
	
	

	/**
	 * Gets the total log entries queued
	 * @return the total log entries queued
	 */
	public long getTotalLogEntriesQueued() {
		return totalLogEntriesQueued;
	}

	/**
	 * Sets the total log entries queued
	 * @param total_log_entries_queuedIn the total log entries queued
	 */
	public void setTotalLogEntriesQueued(long total_log_entries_queuedIn) {
		// Set from outside, not derived from numAdditions.
		this.totalLogEntriesQueued = total_log_entries_queuedIn;
	}

	/**
	 * Gets the peak rate of log entries coming into a tape (per second)
	 * @return the peak rate of log entries coming into a tape (per second)
	 */
	public String getPeakRateLogEntriesQueuedPerSecond() {
		// Rates are held as strings, so they need parsing before any arithmetic; their format is
		// whatever the setter was given.
		return peakRateLogEntriesQueuedPerSecond;
	}

	/**
	 * Sets the peak rate of log entries coming into a tape (per second)
	 * @param peak_rate_total_log_entries_queued_per_secondIn the peak rate of queued log entries per second 
	 */
	public void setPeakRateLogEntriesQueuedPerSecond(String peak_rate_total_log_entries_queued_per_secondIn) {
		this.peakRateLogEntriesQueuedPerSecond = peak_rate_total_log_entries_queued_per_secondIn;
	}

	/**
	 * Gets The current rate of log entries coming into a tape (per second)
	 * @return The current rate of queued log entries per second
	 */
	public String getCurrentRateLogEntriesQueuedPerSecond() {
		// The current rate and peak rate are set separately; nothing here keeps the current rate
		// at or below the peak.
		return currentRateLogEntriesQueuedPerSecond;
	}

	/**
	 * Sets The current rate of queued log entries per second
	 * @param current_rate_total_log_entries_queued_per_secondIn The current rate of queued log entries per second
	 */
	public void setCurrentRateLogEntriesQueuedPerSecond(String current_rate_total_log_entries_queued_per_secondIn) {
		this.currentRateLogEntriesQueuedPerSecond = current_rate_total_log_entries_queued_per_secondIn;
	}


	/**
	 * Gets the peak rate of retrievals from the tape (per second)
	 * @return the peak rate of retrievals from the tape (per second)
	 */
	public String getPeakRateLogEntriesRetrievedPerSecond() {
		// Counts only retrievals that returned data, like the current retrieval rate.
		return peakRateLogEntriesRetrievedPerSecond;
	}

	/**
	 * Sets the peak rate of retrievals from the tape (per second)
	 * @param peak_rate_total_log_entries_retrieved_per_secondIn The peak rate of retrieved log entries from the tape per second
	 */
	public void setPeakRateLogEntriesRetrievedPerSecond(String peak_rate_total_log_entries_retrieved_per_secondIn) {
		this.peakRateLogEntriesRetrievedPerSecond = peak_rate_total_log_entries_retrieved_per_secondIn;
	}

	/**
	 * Gets the current rate of retrievals (per second)
	 * @return the current rate of retrievals (per second)
	 */
	public String getCurrentRateLogEntriesRetrievedPerSeconds() {
		// Null until set, like the other rate strings.
		return currentRateLogEntriesRetrievedPerSeconds;
	}

	/**
	 * Sets the current rate of retrievals (per second)
	 * @param current_rate_total_log_entries_retrieved_per_secondsIn the current rate of retrievals (per second)
	 */
	public void setCurrentRateLogEntriesRetrievedPerSeconds(String current_rate_total_log_entries_retrieved_per_secondsIn) {
		// Stored as given, with no format check.
		this.currentRateLogEntriesRetrievedPerSeconds = current_rate_total_log_entries_retrieved_per_secondsIn;
	}
}
