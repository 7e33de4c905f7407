/*
 * Reply to deleting a stored item: the item's id, set-only, plus the inherited error.
 */
package com.garnelin.http.user.node.storable;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class DeleteStorableItemJsonResponse extends UserNodeServiceResponseJson {

	private String id;

	public void setId(String id) {
		this.id = id;
	}

}
