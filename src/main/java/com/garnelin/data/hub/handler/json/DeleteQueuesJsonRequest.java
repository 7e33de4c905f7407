package com.garnelin.data.hub.handler.json;

/**
 * Request to delete queues holding data for our data collection the data hub
 *
 */
public class DeleteQueuesJsonRequest extends DataHubResponseJson {
  
  /**
   * No-argument constructor; the queue id, index name and token all start null.
   */
  public DeleteQueuesJsonRequest() {}
  
  /**
   * The queue Id to delete
   */
  private String queueId;
  
  /**
   * The search index name we need to remove the queue from
   */
  private String indexName;

  /**
   * The token to create or use the queue on the data hub
   */
  private String token;
  
  
  /**
   * gets the queue Id to delete
   * @return the queue Id to delete
   */
    public String getQueueId() {
      return queueId;
    }

    /**
     * sets the queue Id to delete
     * @param queue_idIn the queue Id to delete
     */
    public void setQueueId(String queue_idIn) {
        // Stored as given; nothing here checks that the id names an existing queue.
        this.queueId = queue_idIn;
    }
    
    /**
     * gets the search index name we need to remove the queue from
     * @return the search index name we need to remove the queue from
     */
    public String getIndexName() {
      return indexName;
    }

    /**
     * sets the search index name we need to remove the queue from
     * @param index_nameIn the search index name we need to remove the queue from
     */
    public void setIndexName(String index_nameIn) {
        // The index name and queue id together say which queue to remove from which index.
        this.indexName = index_nameIn;
    }
    
    
    /**
     * Gets the  token the client needs to get or create the queue on the data hub
     * @return the token the client needs to get or create the queue on the data hub
     */
    public String getToken() {
  	  return token;
    }

    /**
     * Sets the token the client will use on the data hub
     * @param tokenIn the token the client will use on the data hub
     */
	public void setToken(String tokenIn) {
		// Stored as given, with no check for null or empty tokens.
		this.token = tokenIn;
	}
    

}
