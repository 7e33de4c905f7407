package com.garnelin.http.user.node.dashboard.json;

import java.io.Serializable;

/**
 * One search result line shown on a dashboard page. Each instance starts with its own
 * LogEntryStateJson, so the state is not null unless set to null.
 */
public class ResultDataUnitForPageJson implements Serializable {

	private static final long serialVersionUID = 1L;

	private LogEntryStateJson logEntryState = new LogEntryStateJson();
	
	public ResultDataUnitForPageJson() {
		
	}
	
	/**
	 * Sets only the date and data line number; content, ids, names and result number stay null or
	 * zero until set.
	 */
	public ResultDataUnitForPageJson(long timeInMillis, long dataLineNumber) {
		this.dateInMillis = timeInMillis;
		this.dataLineNumber = dataLineNumber;
	}
		
	
	private String resultContent;
	
	/**
	 * Held apart from resultContent; toString prints only resultContent.
	 */
	private String resultContentFull;

	private long dateInMillis;

	private long resultNumber;
	
	private long dataSourceLineNumber;
	
	private long dataLineNumber;
	
	/**
	 * Gets the string identifier of the data source.
	 *   
	 * @return the data source identifier in string format.
	 *  
	 */
	public String getDataSourceId() {
		return dataSourceId;
	}

	/**
	 * Sets the string identifier of the data source.
	 * 
	 * @param dataSourceId the data source identifier 
	 *  
	 */
	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	/**
	 * Gets the reference to the line in the data source for the
	 * data unit.
	 *   
	 * @return the reference to the line in the data source
	 *  
	 */
	public long getDataSourceLineNumber() {
		return dataSourceLineNumber;
	}

	/**
	 * Sets the reference to the line in the data source for the
	 * data unit.
	 *   
	 * @param dataSourceLineNumber the reference to the line in the data source
	 *  
	 */
	public void setDataSourceLineNumber(long dataSourceLineNumber) {
		this.dataSourceLineNumber = dataSourceLineNumber;
	}

	/**
	 * Gets the line number for the log data.
	 *   
	 * @return the line number
	 * 
	 */
	public long getDataLineNumber() {
		return dataLineNumber;
	}

	/**
	 * Sets the line number for the log data.
	 *   
	 * @param dataLineNumber the dataLineNumber
	 * 
	 */
	public void setDataLineNumber(long dataLineNumber) {
		this.dataLineNumber = dataLineNumber;
	}

	/**The identifier for the datasource.
	 */
	private String dataSourceId;

	/**
	 * Returns the date of the corresponding log entry.
	 * 
	 * @return the date 
	 * 
	 */
	public final long getDateInMillis() {
		return dateInMillis;
	}

	/**
	 * Returns the contents of the corresponding log entry as a string.
	 * 
	 * @return the contents as a string
	 * 
	 */
	public final String getResultContent() {
		return resultContent;
	}

	/**
	 * Returns the number of this log entry as per the search results order.
	 * 
	 * @return the number of this log entry in the search results.
	 * 
	 */
	public final long getResultNumber() {
		return resultNumber;
	}
	
	/**
	 * Sets the date of the corresponding log entry in millis.
	 * @param dateInMillis the date
	 */
	public final void setDateInMillis(long dateInMillis) {
		this.dateInMillis = dateInMillis;
	}
	
	/**
	 * Sets the contents of the corresponding log entry as a string.
	 * 
	 * @param resultContent the contents as a string
	 * 
	 */
	public final void setResultContent(String resultContent) {
		this.resultContent = resultContent;
	}
	
	/**
	 * Sets the number of this log entry as per the search results order.
	 * 
	 * @param resultNumber the number of this log entry in the search results.
	 * 
	 */
	public final void setResultNumber(long resultNumber) {
		this.resultNumber = resultNumber;
	}


	/**
	 * Shows only content, date, result number and data line number; ids, names, full content and
	 * state are left out.
	 */
	public String toString(){
		return "Content:"+this.resultContent+" date: "+this.dateInMillis+" resultNumber: "+resultNumber + " dataLineNumber: "+dataLineNumber;
	}

	private boolean truncatedContent = false;
	
	public boolean isTruncatedContent() {
		return truncatedContent;
	}

	public void setTruncatedContent(boolean truncatedContent) {
		this.truncatedContent = truncatedContent;
	}
	
	/**
	 * Separate from the encryptedLogDataIdentifier held in logEntryState; nothing here keeps the
	 * two in step.
	 */
	private String logDataIdentifier;
	
	public String getLogDataIdentifier() {
		return logDataIdentifier;
	}

	public void setLogDataIdentifier(String logDataIdentifier) {
		this.logDataIdentifier = logDataIdentifier;
	}

	private String dataSourceName;

	private String dataCollectionName; 
	
	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataCollectionName() {
		return dataCollectionName;
	}

	public void setDataCollectionName(String dataCollectionName) {
		this.dataCollectionName = dataCollectionName;
	}

	public String getResultContentFull() {
		return resultContentFull;
	}

	public void setResultContentFull(String resultContentFull) {
		this.resultContentFull = resultContentFull;
	}

	public LogEntryStateJson getLogEntryState() {
		return logEntryState;
	}

	/**
	 * Replacing the state object drops any stateChanged flag recorded in the previous one.
	 */
	public void setLogEntryState(LogEntryStateJson logEntryState) {
		this.logEntryState = logEntryState;
	}

}
