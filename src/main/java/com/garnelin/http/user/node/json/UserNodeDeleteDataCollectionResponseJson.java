/*
 * Response to deleting a data collection that adds no fields to the base response.
 */
package com.garnelin.http.user.node.json;

public class UserNodeDeleteDataCollectionResponseJson extends UserNodeServiceResponseJson {

}
