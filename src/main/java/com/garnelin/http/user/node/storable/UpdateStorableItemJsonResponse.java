/*
 * Reply to updating a stored item, carrying only the inherited error field.
 */
package com.garnelin.http.user.node.storable;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class UpdateStorableItemJsonResponse extends UserNodeServiceResponseJson {

}
