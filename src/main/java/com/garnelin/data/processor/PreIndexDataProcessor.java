package com.garnelin.data.processor;

import com.garnelin.data.hub.handler.json.DataHubResponseJson;
import com.garnelin.data.hub.handler.json.DataJson;

import java.util.Map;

/** 
 * The Interface PreIndexDataProcessor. All preIndexDataProcessor implementations must implement this interface. Processors are configured in ProcessorConfiguration.properties.
 */
public interface PreIndexDataProcessor {

	/**
	 * Initialize the processor. The user can refer to ProcessorConfiguration.properties to identify the data collection specific values to be used.
	 * */
	public void initializeProcessor(Map<String, Object> configMap);
	/**
	 * Process Data. This API is called before indexing the data. The implementation can modify the data object as required.
	 *
	 * @param data the data
	 * @param dataHubResponseParameter the response parameter.
	 */
	public void processData(DataJson data, DataHubResponseJson dataHubResponseParameter);

	/**
	 * Returns true when this processor should run for the named data collection; the processor
	 * manager loads processors without consulting it.
	 */
	public boolean isApplicableForDataCollection(String dataCollectoinName); 


}
