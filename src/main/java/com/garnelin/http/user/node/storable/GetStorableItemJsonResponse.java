/*
 * Reply for fetching a stored item. storableItem holds the item already serialised to a JSON
 * string, and storableItemClassName names its concrete class, so a client must parse the string
 * separately and can use the class name to know its type.
 */
package com.garnelin.http.user.node.storable;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class GetStorableItemJsonResponse extends UserNodeServiceResponseJson {

	private String id;

	private String storableItem;

	private String storableItemClassName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStorableItemClassName() {
		return storableItemClassName;
	}

	public void setStorableItemClassName(String storableItemClassName) {
		this.storableItemClassName = storableItemClassName;
	}

	public String getStorableItem() {
		return storableItem;
	}

	public void setStorableItem(String storableItem) {
		this.storableItem = storableItem;
	}

}
