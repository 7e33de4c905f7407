/*
 * Gives node service handlers a way to persist a UserNodeInfoHolder. The shared
 * DiskPersistanceManager instance stores it under the namespace supplied by a
 * UserNodeInfoHolderNamespaceProvider created per handler.
 */
package com.garnelin.http.user.node;

import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.http.user.handler.UserRequestHandler;
import com.garnelin.http.user.node.data.UserNodeInfoHolder;
import com.garnelin.http.user.node.data.UserNodeInfoHolderNamespaceProvider;

// handleRequest and getUserNodeInfoHolder() come from UserRequestHandler.
public abstract class UserNodeServiceRequestHandler extends UserRequestHandler {

	private PersistanceManager persistanceManager = DiskPersistanceManager.getInstance();

	private NameSpaceProvider userNodeInfoHolderNameSpaceProvider = new UserNodeInfoHolderNamespaceProvider();

	/**
	 * Exceptions from updateItem are not caught here and reach the calling handler.
	 */
	protected void saveUserNodeInfoHolder(UserNodeInfoHolder userNodeInfoHolder) throws Exception {
		persistanceManager.updateItem(userNodeInfoHolder, userNodeInfoHolderNameSpaceProvider);
	}

}
