/*
 * Response to a token authentication call. It carries a success flag, the decrypted token text,
 * and the organization id and organization details the token resolved to. The flag defaults to
 * false and the other fields to null until they are set.
 */
package com.garnelin.http.user.node.json;

public class UserNodeAuthenticateTokenResponseJson extends UserNodeServiceResponseJson {
	private boolean authenticationSuccess;
	private String decryptedToken;
	private String organizationId;
	private OrganizationJson organizationJson;

	public String getDecryptedToken() {
		return decryptedToken;
	}

	public void setDecryptedToken(String decryptedToken) {
		this.decryptedToken = decryptedToken;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public OrganizationJson getOrganizationJson() {
		return organizationJson;
	}

	public void setOrganizationJson(OrganizationJson organizationJson) {
		this.organizationJson = organizationJson;
	}

	public boolean isAuthenticationSuccess() {
		return authenticationSuccess;
	}

	public void setAuthenticationSuccess(boolean authenticationSuccess) {
		this.authenticationSuccess = authenticationSuccess;
	}
}
