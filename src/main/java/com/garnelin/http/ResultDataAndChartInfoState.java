/*
 * Mutable holder that ties one chart info id to a search result's merged chart data and its JSON
 * form. It also keeps the search query, search instance id and field number, plus a MetaDataHolder
 * for chart info state.
 */
package com.garnelin.http;

import com.garnelin.data.MetaDataHolder;
import com.garnelin.data.MetaDataHolderImpl;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.output.chart.MergedChartDataJson;

public class ResultDataAndChartInfoState {
  private String chartInfoId;
  private MergedChartData chartData;
  private MergedChartDataJson chartDataJson;
  
  private String searchInstanceId;
  private int fieldNumber;
  private SearchQuery searchQuery;
  public MetaDataHolder getChartInfoStateHolder() {
    return chartInfoStateHolder;
  }

  public void setChartInfoStateHolder(MetaDataHolder chartInfoStateHolder) {
    this.chartInfoStateHolder = chartInfoStateHolder;
  }

  /**
   * Each instance starts with its own MetaDataHolderImpl, so getChartInfoStateHolder returns a
   * non-null holder unless the setter is given null.
   */
  private MetaDataHolder chartInfoStateHolder = new MetaDataHolderImpl();

  /**
   * Only the id is required; the other fields stay null, or 0 for fieldNumber, until their setters
   * are called.
   */
  public ResultDataAndChartInfoState(String chartInfoId) {
    super();
    this.chartInfoId = chartInfoId;
  }

  public MergedChartData getChartData() {
    return chartData;
  }

  public void setChartData(MergedChartData resultData) {
    this.chartData = resultData;
  }

  public SearchQuery getSearchQuery() {
    return searchQuery;
  }

  public void setSearchQuery(SearchQuery searchQuery) {
    this.searchQuery = searchQuery;
  }

  public MergedChartDataJson getChartDataJson() {
    return chartDataJson;
  }

  public void setChartDataJson(MergedChartDataJson chartDataJson) {
    // chartData and chartDataJson are set independently, and nothing here keeps one in step with
    // the other.
    this.chartDataJson = chartDataJson;
  }

  public String getChartInfoId() {
    return chartInfoId;
  }

  public void setChartInfoId(String chartInfoId) {
    this.chartInfoId = chartInfoId;
  }

  public String getSearchInstanceId() {
    return searchInstanceId;
  }

  public void setSearchInstanceId(String searchInstanceId) {
    this.searchInstanceId = searchInstanceId;
  }

  public int getFieldNumber() {
    return fieldNumber;
  }

  public void setFieldNumber(int fieldNumber) {
    this.fieldNumber = fieldNumber;
  }

}
