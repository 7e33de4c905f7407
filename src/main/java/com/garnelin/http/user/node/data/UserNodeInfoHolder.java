/*
 * Holds a map from login to UserNodeInfo inside a StorableItemImpl, built by passing the
 * PERSISTANCE_TYPE string to the parent constructor. Entries are added, looked up and removed by
 * login, and the getter and setter expose the map itself.
 */
package com.garnelin.http.user.node.data;

import com.garnelin.data.user.StorableItemImpl;

import java.util.HashMap;
import java.util.Map;

public class UserNodeInfoHolder extends StorableItemImpl {
	public UserNodeInfoHolder() {
		super(PERSISTANCE_TYPE);
	}
	private static final long serialVersionUID = 1L;
	// login to UserNodeInfo.
	private Map<String, UserNodeInfo> UserNameToNodeInfoMap = new HashMap<String, UserNodeInfo>();
	public static String PERSISTANCE_TYPE = "userNodeInfoHolder";
	public UserNodeInfo getUserNodeInfoForLogin(String login) {
		return UserNameToNodeInfoMap.get(login);
	}

	public void addUserNodeInfo(UserNodeInfo userNodeInfo) {
		// The key is the entry's own login, so adding a second entry with the same login replaces
		// the first.
		UserNameToNodeInfoMap.put(userNodeInfo.getLogin(), userNodeInfo);
	}
	
	public void removeUserNodeInfo(String login) {
		UserNameToNodeInfoMap.remove(login);
	}

	public Map<String, UserNodeInfo> getUserNameToNodeInfoMap() {
		// This is the stored map itself, so changes made through it also change what
		// getUserNodeInfoForLogin sees.
		return UserNameToNodeInfoMap;
	}

	public void setUserNameToNodeInfoMap(
			Map<String, UserNodeInfo> userNameToNodeInfoMap) {
		UserNameToNodeInfoMap = userNameToNodeInfoMap;
	}

}
