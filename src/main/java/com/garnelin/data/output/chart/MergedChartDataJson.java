/*
 * Describes one chart for output. It is identified by an id given at construction and holds its
 * node list, result units, date range, count, field number and names, flags, data source infos and
 * a search instance state. Equality and hash code depend on id alone, so two instances with the
 * same id are equal whatever their data. getClone gives a copy whose node list can be changed
 * without affecting the source.
 */
package com.garnelin.data.output.chart;

import com.garnelin.data.MetaDataHolderImpl;
import com.garnelin.data.index.http.DataSourceInfoJson;
import com.garnelin.data.output.ResultDataUnit;
import com.garnelin.data.shard.client.json.SearchInstanceStateJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MergedChartDataJson extends MetaDataHolderImpl  implements Serializable,Cloneable{
	private static final long serialVersionUID = 1L;
	
	public MergedChartDataJson(String id){
		this.id=id;
	}

	private List<ChartDataNodeJson> chartDataNodeList = new ArrayList<ChartDataNodeJson>();
	/**
	 * Null until setResultDataUnitList is called, unlike the node list and the data source list,
	 * which start empty.
	 */
	private List<ResultDataUnit>resultDataUnitList;
	private String id;
	
	private long endDate;
	private long resultCount;
	private int fieldNumber;
	private long startDate;
	private String fieldName;
	private String fieldDisplayName;
	private boolean allResultsPopulated;
	private boolean initialSearchForHitsComplete;
	private List<DataSourceInfoJson> dataSourceInfoJsons = new ArrayList<DataSourceInfoJson>();
	private SearchInstanceStateJson searchInstanceState;
	
	/**
	 * Starts at 0 here, while the matching count in MergedChartData starts at -1.
	 */
	private long searchableLogEntryCount;
	
	public List<ChartDataNodeJson> getChartDataNodeList() {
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

	public void setChartDataNodeList(List<ChartDataNodeJson> chartDataNodeList) {
		this.chartDataNodeList = chartDataNodeList;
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
		
	public int getFieldNumber() {
		return fieldNumber;
	}

	public void setFieldNumber(int fieldNumber) {
		this.fieldNumber = fieldNumber;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldDisplayName() {
		return fieldDisplayName;
	}

	public void setFieldDisplayName(String fieldDisplayName) {
		this.fieldDisplayName = fieldDisplayName;
	}
	
	public boolean isAllResultsPopulated() {
		return allResultsPopulated;
	}

	public void setAllResultsPopulated(boolean allResultsPopulated) {
		this.allResultsPopulated = allResultsPopulated;
	}
	
	public boolean isInitialSearchForHitsComplete() {
		return initialSearchForHitsComplete;
	}
	
	public void setInitialSearchForHitsComplete(boolean initialSearchForHitsComplete) {
		this.initialSearchForHitsComplete = initialSearchForHitsComplete;
	}
	
	/**
	 * super.clone copies fields by reference, so the node list is replaced by a new ArrayList
	 * holding the same elements. Adding or removing nodes on the copy leaves the source alone, but
	 * the node objects, resultDataUnitList, dataSourceInfoJsons and searchInstanceState stay
	 * shared.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		MergedChartDataJson cloned = (MergedChartDataJson)super.clone();
		List<ChartDataNodeJson> chartDataNodeList = new ArrayList<ChartDataNodeJson>();
		chartDataNodeList.addAll(cloned.getChartDataNodeList());
		cloned.setChartDataNodeList(chartDataNodeList);
		return cloned;
	}
	
	/**
	 * Public entry to the protected clone; it returns null if cloning throws, after printing the
	 * stack trace.
	 */
	public MergedChartDataJson getClone(){
		try {
			return (MergedChartDataJson)clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public SearchInstanceStateJson getSearchInstanceState() {
		return searchInstanceState;
	}

	public void setSearchInstanceState(SearchInstanceStateJson searchInstanceState) {
		this.searchInstanceState = searchInstanceState;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Hashes only id, matching equals; a null id gives 31 * 1 + 0 = 31. Changing id with setId
	 * while the object sits in a hash-based set or map leaves it filed under its old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Two null ids count as equal. An instance of a subclass never equals one of this class, since
	 * getClass must match exactly.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MergedChartDataJson other = (MergedChartDataJson) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public long getSearchableLogEntryCount() {
		return searchableLogEntryCount;
	}

	public void setSearchableLogEntryCount(long searchableLogEntryCount) {
		this.searchableLogEntryCount = searchableLogEntryCount;
	}

	public List<DataSourceInfoJson> getDataSourceInfoJsons() {
		return dataSourceInfoJsons;
	}

	public void setDataSourceInfoJsons(List<DataSourceInfoJson> dataSourceInfoJsons) {
		this.dataSourceInfoJsons = dataSourceInfoJsons;
	}
	
		
}
