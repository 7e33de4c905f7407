/*
 * Reply to a lookup by login: the loginExists flag, then the user's id, login, password, email and
 * names, plus the inherited error. loginExists is a primitive, so it reads false when never set;
 * callers can read it, password and email, while the other fields are set-only.
 */
package com.garnelin.http.user.node.json;

public class UserNodeServiceGetUserWithLoginResponse extends UserNodeServiceResponseJson {
	private boolean loginExists;
	private String id;
	private String login;
	private String password;
	private String email;
	private String firstName;
	private String lastName;

	public boolean isLoginExists() {
		return loginExists;
	}

	public void setLoginExists(boolean loginExists) {
		this.loginExists = loginExists;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
