/*
 * Describes a search engine host by name and port plus two flags, disabled and addNewData. Unlike
 * HostInfoJson it keeps identity equality, so two entries with equal fields are still different
 * keys.
 */
package com.garnelin.http.user.node.json;

public class SearchEngineInfoJson {
	private String hostName;
	private String port;
	private boolean disabled;
	private boolean addNewData;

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

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isAddNewData() {
		return addNewData;
	}

	public void setAddNewData(boolean addNewData) {
		this.addNewData = addNewData;
	}
}
