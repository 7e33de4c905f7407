/*
 * Describes a predefined search range with an int id, a label, start and end numbers held as
 * strings, and a no-data flag.
 */
package com.garnelin.data.searchoptions.http;

public class PredefinedSearchRange {

	private int id;
	private String label;
	private String startNumber;
	private String endNumber;
	private boolean noDataAvailable;

	/**
	 * Sets only the id and label; the start and end numbers stay null and noDataAvailable stays
	 * false until their setters are called.
	 */
	public PredefinedSearchRange(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getStartNumber() {
		return startNumber;
	}

	public void setStartNumber(String startNumber) {
		this.startNumber = startNumber;
	}

	public String getEndNumber() {
		return endNumber;
	}

	public void setEndNumber(String endNumber) {
		this.endNumber = endNumber;
	}

	public boolean isNoDataAvailable() {
		return noDataAvailable;
	}

	public void setNoDataAvailable(boolean noDataAvailable) {
		this.noDataAvailable = noDataAvailable;
	}

}
