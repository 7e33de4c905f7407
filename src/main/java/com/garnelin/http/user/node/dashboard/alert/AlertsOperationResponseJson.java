/*
 * Response the alerts handler serializes back, with errors set through the inherited setError.
 */
package com.garnelin.http.user.node.dashboard.alert;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class AlertsOperationResponseJson extends UserNodeServiceResponseJson{

}
