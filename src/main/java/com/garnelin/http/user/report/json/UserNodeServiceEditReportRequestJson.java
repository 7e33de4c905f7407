/*
 * Request to edit a report: reportId, userId and the anonymous flag as in the get and delete
 * requests, plus the name and description to store. Every field has a setter only, and anonymous
 * defaults to false.
 */
package com.garnelin.http.user.report.json;

import com.garnelin.http.user.node.json.UserNodeServiceRequestJson;

public class UserNodeServiceEditReportRequestJson extends UserNodeServiceRequestJson {
	private String reportId;
	private String userId;
	private boolean anonymous;
	private String name;
	private String description;

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
