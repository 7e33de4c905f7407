/*
 * Response to creating a user that returns the created user's UserJson.
 */
package com.garnelin.http.user.node.json;

public class UserNodeCreateUserResponseJson extends UserNodeServiceResponseJson {

	private UserJson userJson;

	public UserJson getUserJson() {
		return userJson;
	}

	public void setUserJson(UserJson userJson) {
		this.userJson = userJson;
	}

}
