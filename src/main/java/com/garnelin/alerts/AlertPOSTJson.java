/*
 * Plain data holder for the JSON body posted to alert URLs: AlertsManager fills in the alert text,
 * trigger value, comparison type name and alert name, and Gson serializes these four fields by
 * name.
 */
package com.garnelin.alerts;

public class AlertPOSTJson
{
	private String alertText;
	private float alertTriggerValue;
	private String comparisonType;
	private String alertName;

	public String getAlertText()
	{
		return alertText;
	}

	public void setAlertText(String alertText)
	{
		this.alertText = alertText;
	}

	public float getAlertTriggerValue()
	{
		return alertTriggerValue;
	}

	public void setAlertTriggerValue(float alertTriggerValue)
	{
		this.alertTriggerValue = alertTriggerValue;
	}

	public String getComparisonType()
	{
		return comparisonType;
	}

	public void setComparisonType(String comparisonType)
	{
		this.comparisonType = comparisonType;
	}

	public String getAlertName()
	{
		return alertName;
	}

	public void setAlertName(String alertName)
	{
		this.alertName = alertName;
	}

}
