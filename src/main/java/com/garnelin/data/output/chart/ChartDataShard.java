/*
 * Carries the chart nodes, result units, date range, result count, timings and population flags
 * for one shard. setCurrentResultCount derives resultCount from the current node list, so it must
 * run after setChartDataNodeList. setResultCount instead stores a given value directly. The node
 * list and the result unit list start null and are filled only through their setters.
 */
package com.garnelin.data.output.chart;

import com.garnelin.data.MetaDataHolderImpl;
import com.garnelin.data.output.ResultDataUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChartDataShard extends MetaDataHolderImpl implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setChartDataNodeList is called.
	 */
	private List<ChartDataNode> chartDataNodeList;
	private List<ResultDataUnit>resultDataUnitList;
	private long endDate;
	private long resultCount;
	private long startDate;
	private long totalSearchTimeInMillis;
	private long searchAndPopulateResultsTimeInMillis;
	private boolean isAllDataPopulated;
	private boolean initialSearchForHitsComplete;
	/**
	 * Unlike the node list and the result unit list, this starts as an empty list rather than
	 * null.
	 */
	private List<String> numericFieldNames = new ArrayList<String>();
	
	public boolean isInitialSearchForHitsComplete() {
		return initialSearchForHitsComplete;
	}
	
	public void setInitialSearchForHitsComplete(boolean initialSearchForHitsComplete) {
		this.initialSearchForHitsComplete = initialSearchForHitsComplete;
	}
	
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
	 * Sums getFrequency over the nodes, so negative values count as zero. Because count is a long,
	 * each += truncates as it goes: frequencies 2.7 and 1.6 give (long)2.7 = 2, then (long)(2 +
	 * 1.6) = 3. Throws NullPointerException if the node list was never set.
	 */
	public void setCurrentResultCount(){
		
		long count = 0;
		Iterator<ChartDataNode> iterator = chartDataNodeList.iterator();
		while (iterator.hasNext()) {
			ChartDataNode currentNode = (ChartDataNode) iterator.next();
			count+=currentNode.getFrequency();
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
	
	public boolean isAllDataPopulated() {
		return isAllDataPopulated;
	}

	public void setAllDataPopulated(boolean isAllDataPopulated) {
		this.isAllDataPopulated = isAllDataPopulated;
	}
	
	public long getTotalSearchTimeInMillis() {
		return totalSearchTimeInMillis;
	}
	
	public void setTotalSearchTimeInMillis(long totalSearchTimeInMillis) {
		this.totalSearchTimeInMillis = totalSearchTimeInMillis;
	}
	
	public long getSearchAndPopulateResultsTimeInMillis() {
		return searchAndPopulateResultsTimeInMillis;
	}
	
	public void setSearchAndPopulateResultsTimeInMillis(
			long searchAndPopulateResultsTimeInMillis) {
		this.searchAndPopulateResultsTimeInMillis = searchAndPopulateResultsTimeInMillis;
	}

	public List<String> getNumericFieldNames() {
		return numericFieldNames;
	}

	public void setNumericFieldNames(List<String> numericFieldNames) {
		this.numericFieldNames = numericFieldNames;
	}
	
	/**
	 * Each node is printed through ChartDataNode.toString, which shows its start, its end, their
	 * difference and its raw first value.
	 */
	@Override
	public String toString() {
		return String
				.format("ChartDataShard [chartDataNodeList=%s, endDate=%s, resultCount=%s, startDate=%s]",
						chartDataNodeList, endDate, resultCount, startDate);
	}
	
	
		
}
