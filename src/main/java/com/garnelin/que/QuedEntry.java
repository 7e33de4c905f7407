/*
 * Queued object paired with an id and a long time value; only id can be read back, and toString
 * prints the id and time but not the object.
 */
package com.garnelin.que;

public class QuedEntry {

	private String id;
	private Object queuedObject;
	private long time;

	public QuedEntry(String id, Object queuedObject, long time) {
		this.id = id;
		this.queuedObject = queuedObject;
		this.time = time;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "QuedEntry [id=" + id + ", time=" + time + "]";
	}

}
