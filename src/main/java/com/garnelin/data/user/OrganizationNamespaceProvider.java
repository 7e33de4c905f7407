package com.garnelin.data.user;

import com.garnelin.data.persistance.NameSpaceProvider;

/**
 * The organization is the top object. Since we have no objects that are parent of this class, the NameSpaceProvider of
 * this object will return the empty namespace.
 * 
 */
public class OrganizationNamespaceProvider implements NameSpaceProvider {

	/**
	 * Used as Organization.NAME_SPACE_PROVIDER, unlike each organization's own getNameSpace.
	 */
	@Override
	public String getNameSpace() {
		return "";
	}

}
