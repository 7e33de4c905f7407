package com.garnelin.data.hub.handler.json;

/**
 * Common response parameters for an operation request that was issued to a Diviner (by a user
 * usually) that will be performed on a data tape (for example triggering a data tape
 * health check)
 * 
 *
 */
public class DataHubOperationResponseJson extends DataHubResponseJson {

}
