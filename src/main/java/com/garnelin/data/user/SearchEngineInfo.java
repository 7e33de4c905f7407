package com.garnelin.data.user;

import java.io.Serializable;

/**
 * A serializable search engine host with a name, a port held as a string, and flags for adding new
 * data and for being disabled, both false by default.
 */
public class SearchEngineInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String hostName;
	private String port;
	private boolean addNewData;
	private boolean disabled;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public boolean isAddNewData() {
		return addNewData;
	}

	public void setAddNewData(boolean addNewData) {
		this.addNewData = addNewData;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
