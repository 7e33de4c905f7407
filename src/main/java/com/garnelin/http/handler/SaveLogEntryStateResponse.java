/*
 * Response carrying how many log entries are flagged and whether that count is over the limit;
 * both default to zero and false.
 */
package com.garnelin.http.handler;

public class SaveLogEntryStateResponse {

	private int numberOfFlaggedEntries;
	private boolean flaggedEntriesOverLimit;

	public int getNumberOfFlaggedEntries() {
		return numberOfFlaggedEntries;
	}

	public void setNumberOfFlaggedEntries(int numberOfFlaggedEntries) {
		this.numberOfFlaggedEntries = numberOfFlaggedEntries;
	}

	public boolean isFlaggedEntriesOverLimit() {
		return flaggedEntriesOverLimit;
	}

	public void setFlaggedEntriesOverLimit(boolean flaggedEntriesOverLimit) {
		this.flaggedEntriesOverLimit = flaggedEntriesOverLimit;
	}

}
