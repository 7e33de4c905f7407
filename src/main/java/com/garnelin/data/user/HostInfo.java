package com.garnelin.data.user;

import java.io.Serializable;

/**
 * A serializable host description with a name, a port held as a string, a host type and a disabled
 * flag.
 */
public class HostInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The two hostType values this class names; setHostType itself accepts any string.
	 */
	public static final String HOST_TYPE_DATAHUB = "DATAHUB";
	public static final String HOST_TYPE_SEARCHENGINENODE = "SEARCHENGINENODE";

	private String hostName;
	private String port;
	private String hostType;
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

	public String getHostType() {
		return hostType;
	}

	public void setHostType(String hostType) {
		this.hostType = hostType;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
