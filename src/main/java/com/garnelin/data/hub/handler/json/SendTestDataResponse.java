package com.garnelin.data.hub.handler.json;

/**
 * Carries only a count of added entries, with none of the collection state in
 * AddDataJsonHubResponse.
 */
public class SendTestDataResponse  extends DataHubResponseJson {

	

	

	/**
	 * DO NOT USE: This method is only used for testing
	 * 
	 *  Gets the number of log entries that were actually added to the Data Hub. This count can be different from the number
	 * of incoming log entries if some data is rejected, currently the only reason for data rejection is that the maximum
	 * size of a queue is reached.
	 * 
	 * @return the number of log entries that were actually added to the Data Hub
	 */
	public int getDataAdded() {
		// Defaults to 0; the field is declared after these accessors, at the end of the class.
		return dataAdded;
	}

	/**
	 * DO NOT USE: This method is only used for testing
	 * 
	 *  Sets the number of log entries that were actually added to the Data Hub. This count can be different from the number
	 * of incoming log entries if some data is rejected, currently the only reason for data rejection is that the maximum
	 * size of a queue is reached.
	 * @param data_addedIn the number of log entries that were actually added to the Data Hub
	 */
	public void setDataAdded(int data_addedIn) {
		this.dataAdded = data_addedIn;
	}

	/**
	 * The number of entries that were added on this batch
	 */
	private int dataAdded = 0;
}
