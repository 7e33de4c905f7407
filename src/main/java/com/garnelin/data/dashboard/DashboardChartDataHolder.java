/*
 * Metadata holder that also carries an ordered list of merged chart data.
 */
package com.garnelin.data.dashboard;

import com.garnelin.data.MetaDataHolderImpl;
import com.garnelin.data.output.chart.MergedChartDataJson;

import java.util.ArrayList;
import java.util.List;

public class DashboardChartDataHolder extends MetaDataHolderImpl {
	private static final long serialVersionUID = 1L;


	/**
	 * Starts as an empty ArrayList, so addChartData works without a prior setChartDataList call.
	 */
	private List<MergedChartDataJson> chartDataList = new ArrayList<MergedChartDataJson>();


	public List<MergedChartDataJson> getChartDataList() {
		return chartDataList;
	}


	/**
	 * The given list replaces the current one, and later addChartData calls append to it.
	 */
	public void setChartDataList(List<MergedChartDataJson> chartDataList) {
		this.chartDataList = chartDataList;
	}
	public void addChartData(MergedChartDataJson chartData){
		this.chartDataList.add(chartData);
	}
	

}
