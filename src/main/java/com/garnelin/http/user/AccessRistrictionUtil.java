/*
 * Holds a maintenance flag and passes index lookups for a user and organization to IndexUtil.
 */
package com.garnelin.http.user;

import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;

import java.util.List;

public class AccessRistrictionUtil {

	/**
	 * Volatile, so a change made on one thread is seen by others without locking.
	 */
	public static volatile boolean maintenanceOn = false;

	public static List<SearchIndexJson> getSearchIndexesForUser(UserJson user, OrganizationJson organization) {
		return IndexUtil.getSearchIndexesAccessableByUser(user, organization);
	}
}
