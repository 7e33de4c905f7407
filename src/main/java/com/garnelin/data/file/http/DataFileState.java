/*
 * A bean pairing a file path with a selected flag; selected starts false and path null.
 */
package com.garnelin.data.file.http;

public class DataFileState {

	private String path;
	private boolean selected;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
