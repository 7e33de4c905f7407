/*
 * Response for fetching a report: the shared UserNodeServiceResponseJson fields plus one
 * ReportJson, which is null until set.
 */
package com.garnelin.http.user.report.json;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class UserNodeServiceGetReportResponseJson extends UserNodeServiceResponseJson {
	private ReportJson reportJson;

	public ReportJson getReportJson() {
		return reportJson;
	}

	public void setReportJson(ReportJson reportJson) {
		this.reportJson = reportJson;
	}
}
