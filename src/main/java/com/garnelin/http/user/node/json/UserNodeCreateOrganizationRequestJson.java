/*
 * Request body for creating an organization with an id, a name and an anonymous flag; the flag is
 * primitive and defaults to false when not set.
 */
package com.garnelin.http.user.node.json;

public class UserNodeCreateOrganizationRequestJson extends UserNodeServiceRequestJson {
	private String id;
	private String name;
	private boolean anonymous;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}
}
