/*
 * Request to delete one report: reportId picks the report, sent with userId and the anonymous
 * flag. All three fields have setters only, and anonymous stays false unless set.
 */
package com.garnelin.http.user.report.json;

import com.garnelin.http.user.node.json.UserNodeServiceRequestJson;

public class UserNodeServiceDeleteReportRequestJson extends UserNodeServiceRequestJson {
	private String reportId;
	private String userId;
	private boolean anonymous;

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}
}
