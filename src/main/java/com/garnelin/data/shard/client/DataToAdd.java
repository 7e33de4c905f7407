/*
 * Carries a batch of data events together with the collection, source, agent, namespace and disk
 * identifiers they belong to and a shard limit per time interval. The event list starts empty;
 * addLogData appends to whichever list is current, and getLogDataList returns that list itself.
 */
package com.garnelin.data.shard.client;

import java.util.ArrayList;
import java.util.List;

public class DataToAdd {

  private String dataCollectionId;
  private String dataCollectionName;
  private String indexMainDisk;
  private String dataSourceId;
  private String agentId;
  /**
   * Starts empty so addLogData works without a prior setLogDataList.
   */
  private List<DataEvent> logDataList = new ArrayList<DataEvent>();
  private String nameSpace;
  /**
   * Stays 0 until set.
   */
  private int maxShardsPerTimeInterval;

  public String getDataCollectionId() {
    return dataCollectionId;
  }

  public String getDataCollectionName() {
    return dataCollectionName;
  }

  public String getNameSpace() {
    return nameSpace;
  }

  public void setDataCollectionId(String searchIndexId) {
    this.dataCollectionId = searchIndexId;
  }

  public void setDataCollectionName(String searchIndexName) {
    this.dataCollectionName = searchIndexName;
  }

  public void setNameSpace(String nameSpace) {
    this.nameSpace = nameSpace;
  }

  public String getDataSourceId() {
    return dataSourceId;
  }

  public void setDataSourceId(String storeId) {
    this.dataSourceId = storeId;
  }

  public String getAgentId() {
    return agentId;
  }

  public void setAgentId(String agentId) {
    this.agentId = agentId;
  }

  public List<DataEvent> getLogDataList() {
    return logDataList;
  }

  public void addLogData(DataEvent data) {
    this.logDataList.add(data);
  }

  /**
   * Replaces the list; later addLogData calls append to the new one, and passing null here makes
   * addLogData throw NullPointerException.
   */
  public void setLogDataList(List<DataEvent> logDataList) {
    this.logDataList = logDataList;
  }

  public int getMaxShardsPerTimeInterval() {
    return maxShardsPerTimeInterval;
  }

  public void setMaxShardsPerTimeInterval(int maxShardsPerTimeInterval) {
    this.maxShardsPerTimeInterval = maxShardsPerTimeInterval;
  }

  public String getIndexMainDisk() {
    return indexMainDisk;
  }

  public void setIndexMainDisk(String indexMainDisk) {
    this.indexMainDisk = indexMainDisk;
  }
}
