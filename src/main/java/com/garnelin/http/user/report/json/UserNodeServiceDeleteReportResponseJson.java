/*
 * Response type for report deletion that adds no fields to UserNodeServiceResponseJson.
 */
package com.garnelin.http.user.report.json;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class UserNodeServiceDeleteReportResponseJson extends
		UserNodeServiceResponseJson {

}
