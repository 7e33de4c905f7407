/*
 * Kinds of alert change; the alerts handler matches its operation request parameter against these
 * names.
 */
package com.garnelin.http.user.node.dashboard.alert;

public enum AlertOperation {
	CREATE,
	UPDATE,
	DELETE,
	UPDATE_ALERTINFO
}
