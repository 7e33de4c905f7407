package com.garnelin.data.hub.handler.json;

import com.garnelin.data.hub.que.HealthState;
import com.garnelin.data.index.http.FieldInfoJson;
import com.garnelin.http.user.node.json.SearchEngineInfoJson;

import java.util.ArrayList;
import java.util.List;

/**
 * The response that is sent back to the client when a retrieval attempt is successful on the 
 * primary data hub (point of contact for the data collection agent)
 */
public class GetDataJsonMainHubResponse extends DataHubResponseJson {
  
  
  
  
  
  /**
   * Creates the response object
   */
  public GetDataJsonMainHubResponse() {
    
    
    
  }
  
  /**
   * The anonymous id used to identify the client
   */
  private String anonymous;
  
  
  /**
   * A flag indicating how many times the queues have been used in this request to find
   * data. We keep track of this flag because if we end up not finding data but we 
   * haven't passed through all the queues we want to reset the flag we use to indicate
   * when all queues have been used once more so that they can be used to look for data
   * the next time.
   */
  private boolean allQueuesUsedOnce = false;
  
  
  /**
   * A representative state of what data collection is like for the data hub. The value
   * can be either 1 indicating data is being collected and the agent should continue sending
   * data or 0 indicating no more data will be collected from this agent.
   */
  private int dataCollectionState = 1;
  
  
  /**
   * The main response list for the user
   */
  private List<QueuedDataJson> dataList = new ArrayList<QueuedDataJson>();
  
  
  /**
   * A list of known metadata about the fields supported by the data collection
   */
  private List<FieldInfoJson> fieldInfos = new ArrayList<FieldInfoJson>();
  
  
  /**
   * The health check state of the tape, this flag is returned if 
   * health checking has been turned on
   */
   private HealthState healthCheckState = new HealthState();
  
  
  /**
   * Whether any live queues are present
   */
  private boolean liveQueusPresent = true;
  
  /**
   * Whether the queues on the hub are currently empty but will have more data coming. 
   */
  private boolean noDataPresentInLiveQueue;
  
  
  /**
   * The data collection id for the queue state. This field lets clients know what the id for 
   * the data currently being returned has been provided (in case the data was set differently
   * on the client).
   */
  private String queStateDataCollectionId;
  
  /**
   * The data collection name for the queue state. This field lets clients know what the name for 
   * the data currently being returned has been provided (in case the data was set differently
   * on the client).
   */
  private String queStateDataCollectionName;
  
  
 /**
  * The human readable path or disk the data collection uses
  */
  private String queStateDataCollectionMainDisk;
  
  
  /**
   * The data collection namespace for the queue state. This field lets clients know what the namespace for 
   * the data currently being returned has been provided (in case the data was set differently
   * on the client).
   */
  private String queStateDataCollectionNamespace;
  
  
  /**
   * The organization id for the queue state. This field lets clients know what the organization for 
   * the data currently being returned has been provided (in case the data was set differently
   * on the client).
   */
  private String queStateOrganizationId;
  
  
  /**
   * Data tapes can store data in different formats (some provide easily sorted in memory search indices.
   * Others such as TextDataTapes, store in binary or operate on a file system). To understand how to search
   * these different tapes, clients must know what kind of data is being glamoured in a search. This list 
   * contains the data tape token + namespace combinations that searches are being done against so clients
   * can query each type on aggregation.
   */
  private List<SearchEngineInfoJson> searchEnginesForOrganization = new ArrayList<SearchEngineInfoJson>();
  
  
  /**
   * The id of the tape that has returned this data to the client
   */
  private String tapeId;
  
  
  /**
   *  The anonymous id used to identify the client
   */
  public String getAnonymous() {
      // A string id, unlike the boolean anonymous flag on DataHubOperationRequestJson; null until
      // set.
      return anonymous;
  }
  
   

	
	/**
	 * A representative state of what data collection is like for the data hub. The value
	 * can be either 1 indicating data is being collected and the agent should continue sending
	 * data or 0 indicating no more data will be collected from this agent.
	 */
  public int getDataCollectionState() {
	  // Starts at 1, so the agent keeps sending unless the hub sets 0.
	  return dataCollectionState;
  }
  
  
	/**
	 * Sets the representative state of what data collection is like for the data hub (1 to keep
	 * sending data, 0 to stop)
	 * @param data_collection_stateIn the data collection state
	 */
  public void setDataCollectionState(int data_collection_stateIn) {
	  // Any int is stored without a range check; only 1 and 0 carry a meaning.
	  this.dataCollectionState = data_collection_stateIn;
  }
  
  
  
  
  // getters / setters

  /**
   * The main response list for the user
   * @return the main response list
   */
  public List<QueuedDataJson> getDataList() {
    // Returns the list itself, not a copy. An empty list alone does not say why no data came back;
    // liveQueusPresent and noDataPresentInLiveQueue tell the cases apart.
    return dataList;
  }

  
  /**
   * The data collection id for the queue state. This field lets clients know what the id for 
   * the data currently being returned has been provided (in case the data was set differently
   * on the client).
   */
  public String getQueStateDataCollectionId() {
    // The four queState fields echo the collection the returned data belongs to, which can differ
    // from what the client sent, so read them instead of the request values. All are null until
    // set.
    return queStateDataCollectionId;
  }
  
 
  
  /**
   * The data collection name for the queue state. This field lets clients know what the name for 
   * the data currently being returned has been provided (in case the data was set differently
   * on the client).
   */
  public String getQueStateDataCollectionName() {
    // Null until set; compare it with the name the client sent to see whether the collection was
    // named differently there.
    return queStateDataCollectionName;
  }

 
  
  /**
   * The data collection namespace for the queue state. This field lets clients know what the namespace for 
   * the data currently being returned has been provided (in case the data was set differently
   * on the client)
   * @return The data collection namespace
   */
  public String getQueStateDataCollectionNamespace() {
    return queStateDataCollectionNamespace;
  }

 
  
 /**
  * The organization id for the queue state. This field lets clients know what the organization for 
  * the data currently being returned has been provided (in case the data was set differently on the client)
  */
  public String getQueStateOrganizationId() {
    return queStateOrganizationId;
  }

  
  
  
  /**
   *  The anonymous id used to identify the client
   * @param anonymousIn The anonymous id used to identify the client
   */
public void setAnonymous(String anonymousIn) {
      // Stored as given; the field has no default.
      this.anonymous = anonymousIn;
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
 * The data collection id for the queue state. This field lets clients know what the id for 
 * the data currently being returned has been provided (in case the data was set differently
 * on the client).
 * @param que_state_data_collection_id the data collection id for the queue state
 */

public void setQueStateDataCollectionId(String que_state_data_collection_id) {
  // Like the other queState setters, this stores the value unchanged, with no trimming or case
  // change.
  this.queStateDataCollectionId = que_state_data_collection_id;
}

/**
* The data collection name for the queue state. This field lets clients know what the name for 
* the data currently being returned has been provided (in case the data was set differently
* on the client).
* @param data_collection_name the data collection name for the queue state
*/
public void setQueStateDataCollectionName(String data_collection_name) {
  this.queStateDataCollectionName = data_collection_name;
}


/**
 * The data collection namespace for the queue state. This field lets clients know what the namespace for 
 * the data currently being returned has been provided (in case the data was set differently
 * on the client).
 * @param que_state_data_collection_namespace the data collection namespace for the queue state
 */
public void setQueStateDataCollectionNamespace(String que_state_data_collection_namespace) {
  // Stored as given; the namespace and organization id echo the scope the hub used for the
  // returned data.
  this.queStateDataCollectionNamespace = que_state_data_collection_namespace;
}

/**
 * The organization id for the queue state. This field lets clients know what the organization for 
 * the data currently being returned has been provided (in case the data was set differently
 * on the client).
 * @param que_state_organization_id the organization id for the queue state
 */
public void setQueStateOrganizationId(String que_state_organization_id) {
  this.queStateOrganizationId = que_state_organization_id;
}



/**
* A list of known metadata about the fields supported by the data collection
* @return A list of known metadata about the fields supported by the data collection
*/
public List<FieldInfoJson> getFieldInfos() {
	// Returns the list itself; empty, not null, unless a null list was set.
	return fieldInfos;
}

/**
 * A list of known metadata about the fields supported by the data collection
 * @param field_infosIn a list of known metadata about the fields supported by the data collection
 */
public void setFieldInfos(List<FieldInfoJson> field_infosIn) {
	// A null argument replaces the default empty list.
	this.fieldInfos = field_infosIn;
}





/**
 * Data tapes can store data in different formats (some provide easily sorted in memory search indices.
 * Others such as TextDataTapes, store in binary or operate on a file system). To understand how to search
 * these different tapes, clients must know what kind of data is being glamoured in a search. This list 
 * contains the data tape token + namespace combinations that searches are being done against so clients
 * can query each type on aggregation.
 * @return the data tape token + namespace combinations that searches are being done against for an organization
 */
public List<SearchEngineInfoJson> getSearchEnginesForOrganization() {
	// Returns the list itself; empty, not null, unless a null list was set. One entry per tape
	// token and namespace pair searched for the organization.
	return searchEnginesForOrganization;
}

/**
 * Data tapes can store data in different formats (some provide easily sorted in memory search indices.
 * Others such as TextDataTapes, store in binary or operate on a file system). To understand how to search
 * these different tapes, clients must know what kind of data is being glamoured in a search. This list 
 * contains the data tape token + namespace combinations that searches are being done against so clients
 * can query each type on aggregation.
 * @param search_engines a list of the token + namespace combinations that searches are being done against for an organization
 */
public void setSearchEnginesForOrganization(List<SearchEngineInfoJson> search_engines) {
	this.searchEnginesForOrganization = search_engines;
}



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
 * The flag used to determine if all queues in a scan have been used once
 * @param all_queues_used_onceIn whether we all the queues we saw were used once
 */
public void setAllQueuesUsedOnce(boolean all_queues_used_onceIn) {
	// Stored as given; no other field changes with it.
	this.allQueuesUsedOnce = all_queues_used_onceIn;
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
	// No field here is updated with it; keeping it consistent with the data list is up to the
	// caller.
	this.liveQueusPresent = live_queus_presentIn;
}



/**
 * Whether the queues on the hub are currently empty but will have more data coming. 
 * @return whether the queues on the hub are currently empty but will have more data coming
 */
public boolean isNoDataPresentInLiveQueue() {
	// Defaults to false. Together with liveQueusPresent true, a true value means live queues exist
	// but hold no data yet, so an empty data list is not the end of the data.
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
 * Gets the health state of the tape that was returned from the call
 * @return the health state of the tape that was returned from the call
 */
public HealthState getHealthCheckState() {
	// Unlike the other object fields, this starts as a new HealthState rather than null, so it is
	// non-null unless null is passed to the setter.
	return healthCheckState;
}



/**
 * Sets the health state of the tape that was returned from the call
 * @param health_check_stateIn the health state of the tape
 */
public void setHealthCheckState(HealthState health_check_stateIn) {
	// A null argument replaces the default HealthState.
	this.healthCheckState = health_check_stateIn;
}



/**
 * Gets the id of the tape that has returned this data to the client
 * @return the id of the tape that has returned this data to the client
 */
public String getTapeId() {
	// Null until set; no default.
	return tapeId;
}


/**
 * Sets the id of the tape that the data should be associated with at the client
 * @param tape_idIn the id of the tape the data should be associated with at the client
 */
public void setTapeId(String tape_idIn) {
	// Stored as given; nothing here checks it against the returned data.
	this.tapeId = tape_idIn;
}



/**
 * Null until set; the field has no default.
 */
public String getQueStateDataCollectionMainDisk() {
	return queStateDataCollectionMainDisk;
}



/**
 * Stored as given, with no trimming or path checks.
 */
public void setQueStateDataCollectionMainDisk(String que_state_data_collection_main_diskIn) {
	this.queStateDataCollectionMainDisk = que_state_data_collection_main_diskIn;
}







}
