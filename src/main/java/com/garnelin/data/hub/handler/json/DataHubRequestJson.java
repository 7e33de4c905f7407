package com.garnelin.data.hub.handler.json;

/**
 * An incoming request for a DataHub
 *
 */
public class DataHubRequestJson {
  
  /**
   * Explicit no-argument constructor; this class has no fields of its own.
   */
  public DataHubRequestJson() { }

}
