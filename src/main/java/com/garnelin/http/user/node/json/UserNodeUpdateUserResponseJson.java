/*
 * User-update response payload that adds the resulting user to the base service response.
 */
package com.garnelin.http.user.node.json;

public class UserNodeUpdateUserResponseJson extends UserNodeServiceResponseJson {
	private UserJson userJson;

	public UserJson getUserJson() {
		return userJson;
	}

	public void setUserJson(UserJson userJson) {
		this.userJson = userJson;
	}
	
	
}
