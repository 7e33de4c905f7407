/*
 * Describes a slice of chart data between two nodes and dates, with skip and count, and defines
 * equality over the date range, skip, count and the one-millisecond flag. The start and end nodes
 * and resultStartNumber are ignored by both equals and hashCode, so infos covering the same data
 * compare equal.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.output.chart.ChartDataNode;

class ChartDataLogInfo {

  public long resultStartNumber;
  ChartDataNode startNode;   
  ChartDataNode endNode;
  long startDate;
  long endDate;
  long skip;
  long numEntriesInRange;
  boolean oneMillisecondRangesOnly;

  @Override
  public String toString() {
    return String.format(
        "ChartDataLogInfo [startNode=%s, endNode=%s, resultStartNumber=%s, startDate=%s, endDate=%s, skip=%s, numEntriesInRange=%s, oneMillisecondRangesOnly=%s]",
          startNode, endNode, resultStartNumber, startDate,
          endDate, skip, numEntriesInRange, oneMillisecondRangesOnly);
  }

  

  @Override
  public boolean equals(Object obj) {
    ChartDataLogInfo otherDataLogInfo = (ChartDataLogInfo)obj;
    // these fields inform about the data that we have. They need to all match
    if (startDate == otherDataLogInfo.startDate &&
        endDate == otherDataLogInfo.endDate &&
        skip == otherDataLogInfo.skip &&
        numEntriesInRange == otherDataLogInfo.numEntriesInRange &&
        oneMillisecondRangesOnly == otherDataLogInfo.oneMillisecondRangesOnly) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int oneMillisecondRangesOnlyVal = 0;
    if (oneMillisecondRangesOnly) {
      oneMillisecondRangesOnlyVal = 1;
    }
    // Sums the fields as longs then truncates to int; dates 1000 and 2000, skip 0, count 5 and
    // flag true give 3006.
    return (int)(startDate + endDate + skip + numEntriesInRange + oneMillisecondRangesOnlyVal);
  }
  
  
}
