package com.garnelin.data.hub.handler.json;

/**
 * A request to get information about all the queues associated with a data hub.
 * 
 *
 */
public class GetQueuesJsonRequest extends DataHubRequestJson {
  
  /**
   * No fields; the request type alone asks for the hub's queue list.
   */
  public GetQueuesJsonRequest() { }
  
 
}
