/*
 * Update reply carrying an id, which has a setter only.
 */
package com.garnelin.http.user.node.json;

public class UserNodeServiceUpdateResponseJson extends UserNodeServiceResponseJson {
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
