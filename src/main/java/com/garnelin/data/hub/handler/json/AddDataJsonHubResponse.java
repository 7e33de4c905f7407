package com.garnelin.data.hub.handler.json;

/**
 * The response that is sent when a request to record data is successfully received and processed by the data hub
 *
 */
public class AddDataJsonHubResponse extends DataHubResponseJson {
  
  

  /**
   * Data collection state. The value can be either 1 (the hub is accepting data) or 0 (the hub
   * is no longer accepting data and the client should stop sending data)
   */
    private int dataCollectionState = 1;
    
    /**
     * The number of log entries that were actually added to the Data Hub. This count can be different from the number
     * of incoming log entries if some data is rejected, currently the only reason for data rejection is that the maximum
     * size of a queue is reached.
     */
    private int dataAdded = 0;
    
    

    /**
     * Gets the data collection state. The value can be either 1 (the hub is accepting data) or 0 (the hub
     * is no longer accepting data and the client should stop sending data)
     * @return the data collection state
     */
    public int getDataCollectionState() {
        // Starts at 1, so a response whose state is never set tells the client to keep sending
        // data.
        return dataCollectionState;
    }

    
    /**
     * Sets the data collection state. The value can be either 1 (the hub is accepting data) or 0 (the hub
     * is no longer accepting data and the client should stop sending data)
     * @param data_collection_stateIn the data collection state
     */
    public void setDataCollectionState(int data_collection_stateIn) {
        // Any int is stored without a range check; only 1 and 0 have a meaning for the client.
        this.dataCollectionState = data_collection_stateIn;
    }
    
    

    /**
     *  Gets the number of log entries that were actually added to the Data Hub. This count can be different from the number
     * of incoming log entries if some data is rejected, currently the only reason for data rejection is that the maximum
     * size of a queue is reached.
     * 
     * @return the number of log entries that were actually added to the Data Hub
     */
    public int getDataAdded() {
        // Starts at 0, so a response whose count is never set reports that no entries were added.
        return dataAdded;
    }

    /**
     *  Sets the number of log entries that were actually added to the Data Hub. This count can be different from the number
     * of incoming log entries if some data is rejected, currently the only reason for data rejection is that the maximum
     * size of a queue is reached.
     * @param data_addedIn the number of log entries that were actually added to the Data Hub
     */
    public void setDataAdded(int data_addedIn) {
        // A value below the size of the request's data list means some entries were not stored.
        this.dataAdded = data_addedIn;
    }
  
  
 

}
