/*
 * Response to fetching users that returns any number of UserJson entries in a list that starts
 * empty rather than null.
 */
package com.garnelin.http.user.node.json;

import java.util.ArrayList;
import java.util.List;

public class UserNodeGetUserResponseJson extends UserNodeServiceResponseJson {
	private List<UserJson> userJsons = new ArrayList<UserJson>();

	public List<UserJson> getUserJsons() {
		return userJsons;
	}

	public void setUserJsons(List<UserJson> userJsons) {
		this.userJsons = userJsons;
	}

}
