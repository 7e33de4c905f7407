/*
 * Serializable data holder for one alert rule on a chart. It keeps the chart info id, alert name,
 * field name, a float threshold, the comparison direction and a duration in milliseconds. Values
 * are filled in through the setters. displayString turns the rule into a readable sentence, and
 * toString gives a debug form.
 */
package com.garnelin.http.user.node.dashboard.alerts;

import java.io.Serializable;

public class ChartInfoAlert implements Serializable {
	/**
	 * A fixed version, so serialized instances stay readable only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String chartInfoId;
	private String alertName;
	private String fieldName;
	private float comparisonValue;
	private ComparisonType comparsionType;
	private long intervalInMillliseconds;
	
	public String getChartInfoId() {
		return chartInfoId;
	}
	public void setChartInfoId(String chartInfoId) {
		this.chartInfoId = chartInfoId;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public float getComparisonValue() {
		return comparisonValue;
	}
	public void setComparisonValue(float comparisonValue) {
		this.comparisonValue = comparisonValue;
	}
	public ComparisonType getComparsionType() {
		return comparsionType;
	}
	public void setComparsionType(ComparisonType comparsionType) {
		this.comparsionType = comparsionType;
	}
	public long getIntervalInMillliseconds() {
		return intervalInMillliseconds;
	}
	public void setIntervalInMillliseconds(long intervalInMillliseconds) {
		this.intervalInMillliseconds = intervalInMillliseconds;
	}
	
	public String displayString() {
		// comparsionType must be set before this call, or name() throws. Integer division drops
		// the remainder: an interval of 1500 gives "1 seconds", and a threshold of 5 prints as
		// "5.0".
		return "Alert if value " +  comparsionType.name() + " " + comparisonValue + " for an interval of " + (intervalInMillliseconds / 1000) + " seconds";
	}
	
	@Override
	public String toString() {
		return "ChartInfoAlert [chartInfoId=" + chartInfoId + ", fieldName=" + fieldName + ", comparisonValue="
				+ comparisonValue + ", comparsionType=" + comparsionType + ", intervalInMillliseconds="
				+ intervalInMillliseconds + "]";
	}
	public String getAlertName() {
		return alertName;
	}
	public void setAlertName(String alertName) {
		this.alertName = alertName;
	}

	
}
