/*
 * Request body that adds a single token string to the common UserNodeServiceRequestJson fields.
 */
package com.garnelin.http.user.node.json;

public class UserNodeAuthenticateTokenRequestJson extends UserNodeServiceRequestJson {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
