/*
 * Subclasses UserNodeServiceResponseJson without adding any fields or methods.
 */
package com.garnelin.data.dataCollection.http;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class DeleteDataCollectionResponse extends UserNodeServiceResponseJson {

}
