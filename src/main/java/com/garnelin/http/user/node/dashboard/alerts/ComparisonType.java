/*
 * The direction in which an alert compares a field value with its threshold.
 */
package com.garnelin.http.user.node.dashboard.alerts;

public enum ComparisonType {
	GREATER_THAN,
	LESS_THAN
}
