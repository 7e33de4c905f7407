/*
 * Pairs one MergedChartDataJson with one ChartInfoAlert. The constructor sets both at once, and
 * each can be replaced later through its setter. The holder keeps the references it is given and
 * does not copy them.
 */
package com.garnelin.http.user.node.dashboard.json;

import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;

public class AlertInfoHolder {

	/**
	 * There is no null check, so either argument may be null, and the matching getter then returns
	 * null.
	 */
	public AlertInfoHolder(MergedChartDataJson chartDataJson, ChartInfoAlert alert){
		this.chartDataJson = chartDataJson;
		this.alert = alert;
	}
	public MergedChartDataJson getChartDataJson() {
		return chartDataJson;
	}
	public void setChartDataJson(MergedChartDataJson chartDataJson) {
		this.chartDataJson = chartDataJson;
	}

	public ChartInfoAlert getAlert() {
		return alert;
	}

	public void setAlert(ChartInfoAlert alert) {
		this.alert = alert;
	}

	private MergedChartDataJson chartDataJson;
	
	private ChartInfoAlert alert;

}
