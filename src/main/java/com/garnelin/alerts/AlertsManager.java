/*
 * Decides whether dashboard chart series cross their configured thresholds and, if so, sends
 * alerts by email and HTTP POST. checkAndGenerateAlert walks each series, finds its alert rule,
 * gets or creates the per-series AlertsState in the shared alerts cache, and tests the last two
 * data points. On a hit, generateAlert throttles by the configured interval before sendAlert
 * builds the message and dispatches it. The outcome and counters are written back into the series
 * metadata.
 */
package com.garnelin.alerts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.output.chart.ChartDataNodeJson;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.email.EmailManager;
import com.garnelin.http.user.node.dashboard.alerts.AlertInfo;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;
import com.garnelin.http.user.node.dashboard.alerts.ComparisonType;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AlertsManager
{
	/**
	 * Created eagerly and returned by getInstance; the constructor is package-private, so other
	 * packages must go through getInstance.
	 */
	private static AlertsManager instance = new AlertsManager();

	Logger log = Logger.getLogger(getClass().getName());
	private Cache alertsCache = AlertsCache.getInstance();
	private Configuration configuration = Configuration.getInstance();
	private EmailManager emailManager = EmailManager.getInstance();

	private Gson gson = null;
	/**
	 * Counts alerts that passed the throttle and reached sendAlert, across all dashboards.
	 */
	private long numAlertsGenerated;


	AlertsManager()
	{
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	public static AlertsManager getInstance()
	{
		return instance;
	}

	/**
	 * Returns true if any series triggered, even when the throttle kept the alert from being sent;
	 * when alert info is disabled nothing is checked and no metadata is added.
	 */
	public boolean checkAndGenerateAlert(DashboardChartDataJson dcdj)
	{
		boolean alertTriggerd = false;
		AlertInfo alertInfo = dcdj.getAlertInfo();
		if (alertInfo.isEnabled()) {
			List<MergedChartDataJson> chartDataList = dcdj.getChartDataList();
			for (MergedChartDataJson mergedChartDataJson : chartDataList) {
				String chartInfoId = mergedChartDataJson.getId();
				// Series without an id, or without an alert rule in the dashboard's map, are
				// skipped and get no alert metadata.
				if (chartInfoId != null) {
					ChartInfoAlert chartInfoAlert = (ChartInfoAlert) dcdj.getChartInfoIdToAlertsMap().get(chartInfoId);
					if (chartInfoAlert == null) {
						continue;
					}
					AlertsCacheKey key = new AlertsCacheKey(dcdj.getId(), chartInfoId);
					AlertsState alertsState = (AlertsState) alertsCache.get(key);
					// The first check for a series creates its state and stores it, so later calls
					// update the same counters.
					if (alertsState == null) {
						alertsState = new AlertsState();
						alertsCache.put(key, alertsState);
					}
					boolean generateAlert = checkAndGenerateAlertForChartInfo(mergedChartDataJson, chartInfoAlert);
					if (generateAlert) {
						alertTriggerd = true;
						// numAlerts counts every trigger, including those generateAlert
						// suppresses, so it can exceed the number of alerts actually sent.
						alertsState.setNumAlerts(alertsState.getNumAlerts() + 1);
						generateAlert(chartInfoAlert, alertsState, alertInfo, mergedChartDataJson);
						mergedChartDataJson.addMetaData("alertTriggered", "true");
					} else {
						mergedChartDataJson.addMetaData("alertTriggered", "false");
					}
					// lastAlertSentTime only advances when an alert is sent; before the first one
					// it is 0.
					mergedChartDataJson.addMetaData("lastAlertSentTime", IndexUtil.getFormattedChartInfoDate(alertsState.getLastAlertSentTime()));
					mergedChartDataJson.addMetaData("numGenerateAlerts", String.valueOf(alertsState.getNumAlerts()));
				}
			}
		}
		return alertTriggerd;
	}


	/**
	 * At least two data points are needed, so a series with 0 or 1 point never triggers. With 5
	 * nodes, index 4 is tested and then index 3, and the first match returns true.
	 */
	private boolean checkAndGenerateAlertForChartInfo(MergedChartDataJson mergedChartDataJson, ChartInfoAlert chartInfoAlert)
	{
		List<ChartDataNodeJson> chartDataNodeList = mergedChartDataJson.getChartDataNodeList();
		if (!chartDataNodeList.isEmpty() && chartDataNodeList.size() >= 2) {
			// only the last two data points are checked
			for (int n = 1; n <= 2; n++) {
				ChartDataNodeJson chartDataNode = chartDataNodeList.get(chartDataNodeList.size() - n);
				boolean generateAlert = checkIfAlertsAreToBeGeneratedForChartNode(chartDataNode, chartInfoAlert);
				if (generateAlert) {
					return true;
				}
			}
		}
		return false;
	}

	private void generateAlert(ChartInfoAlert chartInfoAlert, AlertsState alertsState, AlertInfo alertInfo, 
			MergedChartDataJson mergedChartDataJson)
	{
		long currentTime = System.currentTimeMillis();
		// With an interval of 600000 ms and the last alert 300000 ms ago, 300000 < 600000 and
		// nothing is sent; a state that has never sent holds 0, so the first alert normally
		// passes.
		if (currentTime - alertsState.getLastAlertSentTime() >= configuration.getIntervalBetweenSendingAlerts()) {
			log.info("Sending alert for " + chartInfoAlert);
			alertsState.setLastAlertSentTime(currentTime);
			// The cast drops any fractional part of the threshold.
			alertsState.setLastAlertValue((long)chartInfoAlert.getComparisonValue());
			numAlertsGenerated = numAlertsGenerated + 1;
			sendAlert(chartInfoAlert, alertInfo, mergedChartDataJson);
		} else {
			log.info("Not sending alert as the last alert for " + chartInfoAlert.getChartInfoId() + " was sent within " + configuration.getIntervalBetweenSendingAlerts() + " milliseconds");
		}
	}

	/**
	 * Builds the message from series metadata and skips parts that are null or empty. In test
	 * execution it only logs the text; otherwise it emails the alert recipients and posts to the
	 * configured URLs. Because it is protected, a subclass can replace the delivery.
	 */
	protected void sendAlert(ChartInfoAlert chartInfoAlert, AlertInfo alertInfo,
			MergedChartDataJson mergedChartDataJson)
	{
		String fieldDisplayName = mergedChartDataJson.getMetaData("fieldDisplayName");
		String alertName = chartInfoAlert.getAlertName();
		String chartName = mergedChartDataJson.getMetaData("name");
		
		String alertEmail = "Alert triggered for dashboard chart";
		// For example, name "CPU", no field display name and label "host:a" give "Alert triggered
		// for dashboard chart CPU Search:host:a".
		if(!StringUtils.isEmpty(chartName)) {
			alertEmail += " " + chartName;
		}
		if(!StringUtils.isEmpty(fieldDisplayName)) {
			alertEmail += " Field:" + fieldDisplayName;
		}
		
		String chartInfoLabel = mergedChartDataJson.getMetaData("chartInfoLabel");
		if(!StringUtils.isEmpty(chartInfoLabel)) {
			alertEmail += " Search:" + chartInfoLabel;
		}
		
		alertEmail += "\nAlertName: " + alertName;
		alertEmail += "\nAlertTriggered: " + chartInfoAlert.displayString();
		alertEmail += "\nPlease check your dashboard.";
		if(IndexUtil.testExecution) {
			log.info("TestExecution = true");
			log.info(alertEmail);
		} else {
			String subject = "Alert: " + alertName;
			if(!StringUtils.isEmpty(chartName)) {
				subject += " " + chartName;
			}
			
			emailManager.sendAlertsEmail(alertInfo, alertEmail, subject);    
			sendPostURLAlerts(chartInfoAlert, alertInfo, alertEmail);
		}
	}

	/**
	 * Each non-empty URL gets its own POST with the JSON in the form parameter "data"; a failure
	 * on one URL is logged and the loop goes on to the next.
	 */
	private void sendPostURLAlerts(ChartInfoAlert chartInfoAlert, AlertInfo alertInfo, String alertEmail)
	{
		List<String> urls = alertInfo.getUrls();
		for (String url : urls) {
			if(StringUtils.isEmpty(url)) continue;
			AlertPOSTJson alertPOSTJson = new AlertPOSTJson();
			alertPOSTJson.setAlertText(alertEmail);
			alertPOSTJson.setAlertTriggerValue(chartInfoAlert.getComparisonValue());
			// name() sends the enum constant's name, such as GREATER_THAN.
			alertPOSTJson.setComparisonType(chartInfoAlert.getComparsionType().name());
			alertPOSTJson.setAlertName(chartInfoAlert.getAlertName());
			String json = gson.toJson(alertPOSTJson);

			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("data", json);
			try {
				IndexUtil.doPOST(paramMap, url, HttpClientConnectionManager.dataChangeNotificationClient);	
			}catch(Exception e) {
				log.error(e.getMessage());
			}
		}
	}


	/**
	 * Both comparisons are strict, so a value of 10 against a threshold of 10 triggers in neither
	 * direction; other comparison types never trigger.
	 */
	private boolean checkIfAlertsAreToBeGeneratedForChartNode(ChartDataNodeJson chartDataNode, ChartInfoAlert chartInfoAlert)
	{
		double nodeValue = chartDataNode.getValue();
		
		if (chartInfoAlert.getComparsionType().equals(ComparisonType.GREATER_THAN)) {
			if (nodeValue > chartInfoAlert.getComparisonValue()) {
				return true;
			}
		} else if (chartInfoAlert.getComparsionType().equals(ComparisonType.LESS_THAN)) {
			if (nodeValue < chartInfoAlert.getComparisonValue()) {
				return true;
			}

		}	
		return false;
	}

	public long getNumAlertsGenerated() 
	{
		return numAlertsGenerated;
	}

	public void setNumAlertsGenerated(long numAlertsGenerated) 
	{
		this.numAlertsGenerated = numAlertsGenerated;
	}
}
