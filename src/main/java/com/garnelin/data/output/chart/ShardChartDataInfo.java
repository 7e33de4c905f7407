/*
 * Pairs one ChartDataShard with a shard id and an index id; all three fields start null and are
 * set only through their setters.
 */
package com.garnelin.data.output.chart;

public class ShardChartDataInfo {
	
	private ChartDataShard chartData;
	private String shardId;
	private String indexId;
	public ChartDataShard getChartData() {
		return chartData;
	}
	public void setChartData(ChartDataShard chartData) {
		this.chartData = chartData;
	}
	public String getShardId() {
		return shardId;
	}
	public void setShardId(String shardId) {
		this.shardId = shardId;
	}
	public String getIndexId() {
		return indexId;
	}
	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}
	
		

}
