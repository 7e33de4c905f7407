/*
 * Accumulates search counters and timings across the SearchInstanceState results passed to update,
 * and is Serializable. Each update counts one data collection search and one state update and adds
 * the engine request count, engine time, total time and cache hits. numDrilldowns and
 * numMillisecondSearches are public and are not changed by this class.
 */
package com.garnelin.data.shard.client;

import java.io.Serializable;

public class LogSearchInstanceState implements Serializable {

  private static final long serialVersionUID = 1L;
  // base id; the getter appends the search counters to it
  private String logSearchInstanceId;
  public int numDataCollectionSearches;
  public int numShardSearches;
  public int numDrilldowns;
  public int numMillisecondSearches;
  public int numberOfCacheHits;
  public long totalShardSearchTimeOnEngine;
  public long totalSearchTime;
  public int totalSearchInstanceStateUpdates;
  
  
  public LogSearchInstanceState(String logSearchInstanceId) {
    this.logSearchInstanceId = logSearchInstanceId;
  }


  public String getLogSearchInstanceId() {
    // The id changes as searches accumulate; base abc after 2 updates with 3 and 4 engine requests
    // gives abc_2_7.
    return this.logSearchInstanceId + "_" + numDataCollectionSearches + "_" + numShardSearches;
  }

  public String timeSummary() {
    // Reports only totalSearchTime.
    return "totalTime:" + totalSearchTime;
  }

  public void update(SearchInstanceState sis) {
    this.totalSearchInstanceStateUpdates++;
    this.numDataCollectionSearches++;
    this.numShardSearches += sis.totalRequestsToEngine;
    this.totalShardSearchTimeOnEngine += sis.totalShardSearchTimeOnEngine;
    this.totalSearchTime += sis.totalSearchTime;
    this.numberOfCacheHits += sis.numberOfCacheHits;
  }
  
  
  @Override
  public String toString() {
    return String.format(
        "LogSearchInstanceState [logSearchInstanceId=%s, numDataCollectionSearches=%s, numShardSearches=%s, numberOfCacheHits=%s, numDrilldowns=%s, numMillisecondSearches=%s, totalShardSearchTimeOnEngine=%s, totalSearchTime=%s, totalSearchInstanceStateUpdates=%s]",
        logSearchInstanceId, numDataCollectionSearches, numShardSearches,
        numberOfCacheHits, numDrilldowns, numMillisecondSearches,
        totalShardSearchTimeOnEngine, totalSearchTime,
        totalSearchInstanceStateUpdates);
  }

  
}
