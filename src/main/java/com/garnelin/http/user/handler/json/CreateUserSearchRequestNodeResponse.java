/*
 * Search-request node response that also carries a UserJson, set and read through its plain
 * accessor pair.
 */
package com.garnelin.http.user.handler.json;

import com.garnelin.http.user.node.json.UserJson;

public class CreateUserSearchRequestNodeResponse extends SearchRequestNodeResponse{
	private UserJson userJson;

	public UserJson getUserJson() {
		return userJson;
	}

	public void setUserJson(UserJson userJson) {
		this.userJson = userJson;
	}
}
