/*
 * Collects MergedChartDataJson objects in one list; addChartData appends to whichever list is
 * current, including a list supplied through setChartDataList.
 */
package com.garnelin.data.output.chart;

import java.util.ArrayList;
import java.util.List;

public class ChartDataHolder {
	
	private List<MergedChartDataJson> chartDataList = new ArrayList<MergedChartDataJson>();

	public List<MergedChartDataJson> getChartDataList() {
		return chartDataList;
	}

	/**
	 * The caller's list is kept, not copied, so later calls to addChartData change that same list.
	 */
	public void setChartDataList(List<MergedChartDataJson> chartDataList) {
		this.chartDataList = chartDataList;
	}
	
	public void addChartData(MergedChartDataJson chartData){
		chartDataList.add(chartData);
	}

}
