package com.garnelin.data.hub.handler.json;

/**
 * The response that is sent back to the client when a queue deletion attempt is successful.
 */
public class DeleteQueuesJsonResponse extends DataHubResponseJson {
  
  
  /**
   * Creates the response object
   */
  public DeleteQueuesJsonResponse() {}
  
  
  
}
