package com.garnelin.data.hub.handler.json;

import java.util.ArrayList;
import java.util.List;

/**
 * An incoming request to store data into a data hub. These requests are received by a data collection agent to 
 * indicate the agent should record some data.
 *
 */
public class AddDataJsonHubRequest extends DataHubRequestJson {

	/**
	 * The list of data entries to store
	 */
	private List<DataJson> dataList = new ArrayList<>();
	
	
	
	/**
	 * Gets the list of data entries to store
	 * @return the list of data entries to store
	 */
	public List<DataJson> getDataList() {
		// Returns the list itself, not a copy, so changes by the caller show up in this request.
		return dataList;
	}
	
	/**
	 * Sets the list of data entries to store
	 * @param data_listIn the list of data entries to store
	 */
	public void setDataList(List<DataJson> data_listIn) {
        // A null argument replaces the default empty list.
        this.dataList = data_listIn;
    }
    

  
  
    

}
