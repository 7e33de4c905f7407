/*
 * Request for all reports: userId plus the anonymous flag, both set-only, with anonymous false
 * unless set.
 */
package com.garnelin.http.user.report.json;

import com.garnelin.http.user.node.json.UserNodeServiceRequestJson;

public class UserNodeServiceAllReportsRequestJson extends UserNodeServiceRequestJson {
	private String userId;
	private boolean anonymous;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}
}
