/*
 * Serializable settings for an alert: an enabled flag plus lists of email addresses and URLs, both
 * starting empty.
 */
package com.garnelin.http.user.node.dashboard.alerts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlertInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean enabled;
	/**
	 * The getters return the held lists themselves, so callers add entries in place; the setters
	 * replace a list wholesale, null included.
	 */
	private List<String> emails = new ArrayList<String>();
	private List<String> urls = new ArrayList<String>();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
}
