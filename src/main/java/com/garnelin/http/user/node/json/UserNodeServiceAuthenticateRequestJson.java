/*
 * Request body carrying a login and password pair on top of the common UserNodeServiceRequestJson
 * fields, both stored as given.
 */
package com.garnelin.http.user.node.json;

public class UserNodeServiceAuthenticateRequestJson extends UserNodeServiceRequestJson {
	private String login;
	private String password;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
