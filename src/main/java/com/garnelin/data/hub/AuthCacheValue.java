/*
 * Mutable holder pairing an OrganizationJson with an anonymous flag. The constructor sets both,
 * and the setters can replace either later.
 */
package com.garnelin.data.hub;

import com.garnelin.http.user.node.json.OrganizationJson;

public class AuthCacheValue {
	   
	OrganizationJson organizationJson; 
	boolean anonymous;

	public AuthCacheValue( OrganizationJson org, boolean anonymous ) {
		this.organizationJson = org; 
		this.anonymous = anonymous;
	}

	public OrganizationJson getOrganizationJson() {
		return organizationJson;
	}

	public void setOrganizationJson(OrganizationJson organizationJson) {
		this.organizationJson = organizationJson;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}
	
}
