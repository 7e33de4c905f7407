/*
 * Describes a host by name, port, type and disabled flag, with value-based equality so instances
 * can be compared or held in hash-based collections.
 */
package com.garnelin.http.user.node.json;

import java.util.Objects;

public class HostInfoJson {
	private String hostName;
	/**
	 * The port is kept as a string, not parsed.
	 */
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

	/**
	 * Compares all four fields. Objects.equals treats two null names, ports or types as equal, and
	 * instanceof rejects null. Example: two entries with the same name, port and type, where only
	 * one is disabled, are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HostInfoJson)) {
			return false;
		}
		HostInfoJson other = (HostInfoJson) obj;
		return Objects.equals(hostName, other.hostName) && Objects.equals(port, other.port)
				&& Objects.equals(hostType, other.hostType) && disabled == other.disabled;
	}

	/**
	 * Hashes exactly the fields equals compares, so equal hosts always share a hash code.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(hostName, port, hostType, disabled);
	}
}
