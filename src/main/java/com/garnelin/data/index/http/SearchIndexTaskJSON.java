/*
 * Reports one search index task: its id, name and state as strings, entries and bytes processed as
 * longs, and its position in the queue as an int.
 */
package com.garnelin.data.index.http;

public class SearchIndexTaskJSON {
	private String taskId;
	private String taskName;
	private String taskState;
	/**
	 * Longs, so counts past the int range of about 2.1 billion still fit.
	 */
	private long entriesProcessed;
	private long bytesProcessed;
	private int orderInQueue;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskState() {
		return taskState;
	}

	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}

	public long getEntriesProcessed() {
		return entriesProcessed;
	}

	public void setEntriesProcessed(long entriesProcessed) {
		this.entriesProcessed = entriesProcessed;
	}

	public long getBytesProcessed() {
		return bytesProcessed;
	}

	public void setBytesProcessed(long bytesProcessed) {
		this.bytesProcessed = bytesProcessed;
	}

	public int getOrderInQueue() {
		return orderInQueue;
	}

	public void setOrderInQueue(int orderInQueue) {
		this.orderInQueue = orderInQueue;
	}
}
