/*
 * Supplies a fixed namespace string through the NameSpaceProvider contract.
 */
package com.garnelin.http.user.node.data;

import com.garnelin.data.persistance.NameSpaceProvider;

public class UserNodeInfoHolderNamespaceProvider implements NameSpaceProvider {

	@Override
	public String getNameSpace() {
		return "userNodeInfoNamespace";
	}

}
