package com.garnelin.data.hub.handler.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The response that is sent back to the client when a queue retrieval attempt is successful.
 */
public class GetQueuesJsonResponse extends DataHubResponseJson {
  
  
  
  
  
  /**
   * Creates the response object
   */
  public GetQueuesJsonResponse() {
    
  }
  
  
  /**
   * The main response list for the client, a list of all the queue states that the hub is aware of for
   * the api token namespace combination that was provided in the request
   */
  List<TapeStateJson> queueStates = new ArrayList<TapeStateJson>();
  
  
  

  
  /**
   * The main response list for the client, a list of all the queue states that the hub is aware of for
   * the api token namespace combination that was provided in the request
   * @return The main response list for the client
   */
  public List<TapeStateJson> getTapeStates() {
    // Returns the list itself, not a copy; one TapeStateJson per queue, empty rather than null by
    // default.
    return queueStates;
  }
  

/**
 * The main response list for the client, a list of all the queue states that the hub is aware of for
 * the api token namespace combination that was provided in the request
 * @param queue_statesIn a list of all the queue states for the api token and namespace combination 
 */
public void setQueueStates(List<TapeStateJson> queue_statesIn) {
    // A null argument replaces the default empty list, after which getTapeStates returns null. The
    // field also has package access.
    this.queueStates = queue_statesIn;
  
  }
  
  


}
