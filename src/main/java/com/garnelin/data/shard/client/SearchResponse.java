/*
 * Holds the merged chart data of a search alongside a list of per-shard chart data.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.output.chart.ChartDataShard;
import com.garnelin.data.output.chart.MergedChartData;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse {

	MergedChartData chartData;
	/**
	 * Starts empty rather than null, so callers can add shard results without calling the setter
	 * first.
	 */
	List<ChartDataShard> shardChartDataList = new ArrayList<ChartDataShard> ();

	public MergedChartData getChartData () {
		return chartData;
	}

	public void setChartData (MergedChartData chartData) {
		this.chartData = chartData;
	}

	public List<ChartDataShard> getShardChartDataList () {
		return shardChartDataList;
	}

	public void setShardChartDataList (List<ChartDataShard> shardChartDataList) {
		this.shardChartDataList = shardChartDataList;
	}

}
