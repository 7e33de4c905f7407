/*
 * Mutable value object handed to DataFeederListener.event, carrying one feed step's event type
 * string, byte and entry counters, a start and end time, and an optional error string.
 */
package com.garnelin.data.input.listener;

public class DataFeedEventInfo {
	/**
	 * Listeners compare these constants with equals, so events must use these exact strings; the
	 * index listener matches PARSE_ERROR against getError, not getEventType.
	 */
	public static final String DOCUMENT_FEED_BATCH = "DOCUMENT_FEED_BATCH";
	public static final String FEED_PAUSED = "FEED_PAUSED";
	public static final String FEED_COMPLETE = "FEED_COMPLETE";
	public static final String FEED_START = "FEED_START";
	public static final String PARSE_ERROR = "PARSE_ERROR";
	/**
	 * Because of this default, an event whose type is never set is handled as a document batch by
	 * the listener.
	 */
	private String eventType = DOCUMENT_FEED_BATCH;
	private long timeInMillis;
	private long bytesProcessed;
	/**
	 * The index listener copies this count into the index only when it is greater than -1, so -1
	 * marks a batch with no count to report.
	 */
	private long entriesInIndex;
	private long eventStartTime;
	private long eventEndTime;
	private String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public long getBytesProcessed() {
		return bytesProcessed;
	}

	public void setBytesProcessed(long bytesProcessed) {
		this.bytesProcessed = bytesProcessed;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public long getTimeInMillis() {
		return timeInMillis;
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
	}

	public long getEntriesInIndex() {
		return entriesInIndex;
	}

	public void setEntriesInIndex(long entriesInIndex) {
		this.entriesInIndex = entriesInIndex;
	}

	public long getEventStartTime() {
		return eventStartTime;
	}

	public void setEventStartTime(long eventStartTime) {
		this.eventStartTime = eventStartTime;
	}

	public long getEventEndTime() {
		return eventEndTime;
	}

	public void setEventEndTime(long eventEndTime) {
		this.eventEndTime = eventEndTime;
	}

}
