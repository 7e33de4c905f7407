package com.garnelin.data.hub.handler.json;

/**
 * Request to start a health check on a data tape
 * 
 *
 */
public class DataHubStartHealthCheckRequestJson extends DataHubOperationRequestJson {

}
