/*
 * Mutable holder that pairs a stored payload with its entry number and the time interval it was
 * filed under. The setters perform no checks.
 */
package com.garnelin.tape;

public class TapeData {

	private long entryNumber;
	private long timeInterval;
	private Object data;

	public long getEntryNumber() {
		return entryNumber;
	}

	public void setEntryNumber(long entryNumber) {
		this.entryNumber = entryNumber;
	}

	public long getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(long time) {
		this.timeInterval = time;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
