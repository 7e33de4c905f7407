/*
 * Holds one result line prepared for a results page: its text, timestamp, numbering, source and
 * collection names, and a mutable LogEntryState with that entry's display and flag state.
 * Instances are serializable and compare equal by logDataIdentifier alone, which lets
 * SaveLogDataEntryStateHandler fetch one from the session cache, update its LogEntryState in
 * place, and add it to or remove it from the flagged set.
 */
package com.garnelin.http.handler;

import com.garnelin.http.log.LogEntryState;

import java.io.Serializable;

public class ResultDataUnitForPage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created eagerly so the save handler can modify a new unit's state without a null check;
	 * setLogEntryState can still replace it or set it to null.
	 */
	private LogEntryState logEntryState = new LogEntryState();
	private String resultContent;
    private String resultContentFull;
	private long dateInMillis;
	private long resultNumber;
	private long dataSourceLineNumber;
	private long dataLineNumber;
    private String dataSourceId;
    private String dataSourceName;
    private String dataCollectionName;
	
	//this identifies the log data record and also the data in the line;
	//equals and hashCode are based on it alone
	private String logDataIdentifier;
	/**
	 * Set on its own; nothing here compares resultContent with resultContentFull to work it out.
	 */
	private boolean truncatedContent = false;

	public ResultDataUnitForPage(){
		
	} 
	
	/**
	 * Leaves logDataIdentifier null, so until it is set this unit equals every other unit whose
	 * identifier is also null.
	 */
	public ResultDataUnitForPage(long dateInMillis, long dataLineNumber){
		this.dateInMillis = dateInMillis;
		this.dataLineNumber = dataLineNumber;
	}
	
	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public long getDataSourceLineNumber() {
		return dataSourceLineNumber;
	}

	public void setDataSourceLineNumber(long dataSourceLineNumber) {
		this.dataSourceLineNumber = dataSourceLineNumber;
	}

	public long getDataLineNumber() {
		return dataLineNumber;
	}

	public void setDataLineNumber(long dataLineNumber) {
		this.dataLineNumber = dataLineNumber;
	}

	/**
	 * The final accessors below cannot be overridden by subclasses.
	 */
	public final long getDateInMillis() {
		return dateInMillis;
	}

	public final String getResultContent() {
		return resultContent;
	}

	public final long getResultNumber() {
		return resultNumber;
	}
	
	
	public final void setDateInMillis(long dateInMillis) {
		this.dateInMillis = dateInMillis;
	}
	public final void setResultContent(String content) {
		this.resultContent = content;
	}
	public final void setResultNumber(long resultNumber) {
		this.resultNumber = resultNumber;
	}
	
	@Override
	public String toString() {
		
		// Leaves out identifiers, names and LogEntryState, so two units that print alike may still
		// be unequal.
		return "Content:" + resultContent + " date: "  + dateInMillis + " resultNumber: " + resultNumber + " dataLineNumber: " + dataLineNumber;

	}

	public boolean isTruncatedContent() {
		return truncatedContent;
	}

	public void setTruncatedContent(boolean truncatedContent) {
		this.truncatedContent = truncatedContent;
	}

	public String getLogDataIdentifier() {
		return logDataIdentifier;
	}

	public void setLogDataIdentifier(String logDataIdentifier) {
		this.logDataIdentifier = logDataIdentifier;
	}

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

	public LogEntryState getLogEntryState() {
		return logEntryState;
	}

	public void setLogEntryState(LogEntryState logEntryState) {
		this.logEntryState = logEntryState;
	}

	public String getResultContentFull() {
		return resultContentFull;
	}

	public void setResultContentFull(String resultContentFull) {
		this.resultContentFull = resultContentFull;
	}

	/**
	 * Hashes only logDataIdentifier to stay consistent with equals; changing that field while the
	 * unit sits in a hash-based collection would leave it under its old hash. With a null
	 * identifier the result is 31*1+0 = 31; otherwise it is 31 plus the string's hash, wrapping on
	 * int overflow.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((logDataIdentifier == null) ? 0 : logDataIdentifier
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance never equals a plain
		// ResultDataUnitForPage even when the identifiers match.
		if (getClass() != obj.getClass())
			return false;
		ResultDataUnitForPage other = (ResultDataUnitForPage) obj;
		if (logDataIdentifier == null) {
			if (other.logDataIdentifier != null)
				return false;
		} else if (!logDataIdentifier.equals(other.logDataIdentifier))
			return false;
		return true;
	}

}
