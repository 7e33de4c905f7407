package com.garnelin.data.hub.handler.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The response that is sent back to the client when a retrieval attempt is successful on a relay 
 * hub (optional hub that caches data for relief in use when there are simultaneous requests to a 
 * single data hub)
 */
public class GetDataJsonRelayHubResponse extends DataHubResponseJson {
  
  
  
  
  
  /**
   * Creates the response object
   */
  public GetDataJsonRelayHubResponse() {
    
    
    
  }
  
  
  
  
  /**
   * A flag indicating how many times the queues have been used in this request to find
   * data. We keep track of this flag because if we end up not finding data but we 
   * haven't passed through all the queues we want to reset the flag we use to indicate
   * when all queues have been used once more so that they can be used to look for data
   * the next time.
   */
  private boolean allQueuesUsedOnce = false;
  
  
  
 
  
  
  /**
   * The main response list for the user
   */
  private List<QueuedDataJson> dataList = new ArrayList<QueuedDataJson>();
  
  
  
  
  
  
  /**
   * Whether any live queues are present
   */
  private boolean liveQueusPresent = true;
  
  /**
   * Whether the queues on the hub are currently empty but will have more data coming. 
   */
  private boolean noDataPresentInLiveQueue;
  
  
  
  /**
   * The id of the queue that has returned this data to the client
   */
  private String queueId;
  
 
  
  /**
   * The allQueuesUsedOnce flag. We keep track of this flag because if we end up not finding 
   * data but we haven't passed through all the queues we want to reset the flag we use to 
   * indicate when all queues have been used once more so that they can be used to look for 
   * data the next time.
   * @return  whether we all the queues we saw were used once
   */
  public boolean isAllQueuesUsedOnce() {
  	// Defaults to false; stays false unless it is set during the scan.
  	return allQueuesUsedOnce;
  }

  
  
  
  /**
   * The main response list for the user
   * @return the main response list
   */
  public List<QueuedDataJson> getDataList() {
    // Returns the list itself, not a copy; empty, not null, unless a null list was set.
    return dataList;
  }

  
  /**
   * The flag used to determine if all queues in a scan have been used once
   * @param all_queues_used_onceIn whether we all the queues we saw were used once
   */
  public void setAllQueuesUsedOnce(boolean all_queues_used_onceIn) {
  	this.allQueuesUsedOnce = all_queues_used_onceIn;
  }


/**
   * The main response list for the user
   * @param data_listIn the main response list for the user
   */
  public void setDataList(List<QueuedDataJson> data_listIn) {
      // A null argument replaces the default empty list, after which getDataList returns null.
      this.dataList = data_listIn;
  }
  
  
  /**
   * Whether any live queues exist on a data hub
   * @return  Whether any live queues are present
   */
  public boolean isLiveQueusPresent() {
  	// Defaults to true, so a response that never sets it reports live queues as present.
  	return liveQueusPresent;
  }



  /**
   * Sets whether any live queues exist
   * @param live_queus_presentIn  whether any live queues are present
   */
  public void setLiveQueusPresent(boolean live_queus_presentIn) {
  	this.liveQueusPresent = live_queus_presentIn;
  }



  /**
   * Whether the queues on the hub are currently empty but will have more data coming. 
   * @return whether the queues on the hub are currently empty but will have more data coming
   */
  public boolean isNoDataPresentInLiveQueue() {
  	// Defaults to false. True together with liveQueusPresent means the queues exist but are empty
  	// for now, so an empty data list does not end the data.
  	return noDataPresentInLiveQueue;
  }



  /**
   * Sets whether the queues on the hub are currently empty but will have more data coming. 
   * @param no_data_present_in_live_queueIn whether the queues on the hub are currently empty but will have more data coming
   */
  public void setNoDataPresentInLiveQueue(boolean no_data_present_in_live_queueIn) {
  	this.noDataPresentInLiveQueue = no_data_present_in_live_queueIn;
  }
  
  
  /**
   * Gets the queue id the data should be associated with at the client
   * @return the queue id the data should be associated with at the client
   */
  public String getQueueId() {
  	// This response names the source by queue id, where the main hub response uses a tape id; null
  	// until set.
  	return queueId;
  }

  /**
   * Sets the queue id the data should be associated with at the client
   * @param queue_idIn the queue id the data should be associated with at the client
   */
  public void setQueueId(String queue_idIn) {
  	// Stored as given, with no check against the returned data.
  	this.queueId = queue_idIn;
  }
 
}
