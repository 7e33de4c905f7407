/*
 * Registration reply: the new user's id alongside the inherited error.
 */
package com.garnelin.http.user.node.json;

public class UserNodeServiceRegisterResponseJson extends UserNodeServiceResponseJson {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
