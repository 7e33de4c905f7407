/*
 * Holds a chart node list, result units, date range, result count and flags, together with a map
 * of per-shard ChartDataShard objects keyed by shard id. setCurrentResultCount derives the count
 * from the node list, and hasOneMillisecondRangeResultDataUnits checks node widths. Both read the
 * list as it stands when they are called. The shard map is transient, so it is not part of the
 * serialized form.
 */
package com.garnelin.data.output.chart;

import com.garnelin.data.MetaDataHolderImpl;
import com.garnelin.data.output.ResultDataUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MergedChartData extends MetaDataHolderImpl  implements Serializable{
	private static final long serialVersionUID = 1L;

	public long getSearchableLogEntryCount() {
		return searchableLogEntryCount;
	}

	public void setSearchableLogEntryCount(long searchableLogEntryCount) {
		this.searchableLogEntryCount = searchableLogEntryCount;
	}

	private List<ChartDataNode> chartDataNodeList = new ArrayList<ChartDataNode>();
	
	//key is the shard id, value is the chart data for that particular shard instance
	private transient Map<String,ChartDataShard> shardIdToChartDataShardMap = new HashMap<String, ChartDataShard>();

	private List<ResultDataUnit>resultDataUnitList = new ArrayList<ResultDataUnit>();
	private long endDate;
	private long resultCount;
	private long startDate;
	private List<String> numericFieldNames = new ArrayList<String>();
	/**
	 * Starts at -1, not 0, until setSearchableLogEntryCount supplies a value.
	 */
	private long searchableLogEntryCount = -1;
	/**
	 * Starts true, whereas the matching flag in ChartDataShard starts false.
	 */
	private boolean allDataPopulated=true;
	private boolean initialSearchForHitsComplete;
	
	public List<ChartDataNode> getChartDataNodeList() {
		return chartDataNodeList;
	}

	public long getEndDate() {
		return endDate;
	}

	public long getResultCount() {
		return resultCount;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setChartDataNodeList(List<ChartDataNode> chartDataNodeList) {
		this.chartDataNodeList = chartDataNodeList;
	}

	/**
	 * Reads values[0] directly rather than getFrequency, so a negative entry lowers the total
	 * instead of counting as zero. For example, 5 and -2 give 3 here, where ChartDataShard would
	 * give 5. Each += also truncates to long as it goes.
	 */
	public void setCurrentResultCount(){
		
		long count = 0;
		Iterator<ChartDataNode> iterator = chartDataNodeList.iterator();
		while (iterator.hasNext()) {
			ChartDataNode currentNode = (ChartDataNode) iterator.next();
			count+=currentNode.getValues()[0];
		}
		this.resultCount = count;
	}
	
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setResultCount(long resultCount) {
		this.resultCount = resultCount;
	}
		
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	
	public List<ResultDataUnit> getResultDataUnitList() {
		return resultDataUnitList;
	}

	public void setResultDataUnitList(List<ResultDataUnit> resultDataUnitList) {
		this.resultDataUnitList = resultDataUnitList;
	}
	
	
	/**
	 * Returns false at the first node whose end minus start exceeds 1, and true otherwise,
	 * including for an empty list. For example, a node from 100 to 101 passes and a node from 100
	 * to 102 fails.
	 */
	public boolean hasOneMillisecondRangeResultDataUnits(){
		Iterator<ChartDataNode> iterator = chartDataNodeList.iterator();
		while (iterator.hasNext()) {
			ChartDataNode chartDataNode = (ChartDataNode) iterator.next();
			if (chartDataNode.getEndNumber()-chartDataNode.getStartNumber()>1){
				return false;
			}
		}
		return true;
	}

	public Map<String, ChartDataShard> getShardIdToChartDataShardMap() {
		return shardIdToChartDataShardMap;
	}

	public void setShardIdToChartDataShardMap(
			Map<String, ChartDataShard> shardIdToChartDataShardMap) {
		this.shardIdToChartDataShardMap = shardIdToChartDataShardMap;
	}

	public boolean isAllDataPopulated() {
		return allDataPopulated;
	}

	public void setAllDataPopulated(boolean allDataPopulated) {
		this.allDataPopulated = allDataPopulated;
	}
	
	public boolean isInitialSearchForHitsComplete() {
		return initialSearchForHitsComplete;
	}
	
	public void setInitialSearchForHitsComplete(boolean initialSearchForHitsComplete) {
		this.initialSearchForHitsComplete = initialSearchForHitsComplete;
	}
	
	public List<String> getNumericFieldNames() {
		return numericFieldNames;
	}
	public void setNumericFieldNames(List<String> numericFieldNames) {
		this.numericFieldNames = numericFieldNames;
	}
	
	
}
