/*
 * Static helpers for the search index pages: one builds a comma-separated list of a user's index
 * names, and the other decides whether to show the home info dialog, using a cookie to remember
 * that it was shown.
 */
package com.garnelin.data.index.http;

import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.user.User;
import com.garnelin.data.util.IndexUtil;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchIndexPageUtils {
	/**
	 * Joins the names in list order, adding a comma only when another element follows. Indexes A
	 * and B give "A,B", and an empty list gives an empty string.
	 */
	public static String getIndexNamesForUser(User user) {
		List<SearchIndex> indexes = SearchIndexManager.getSearchIndexManager().getAllSearchIndexForUser(user);
    	StringBuffer indexNames = new StringBuffer();
    	for ( Iterator iterator = indexes.iterator(); iterator.hasNext(); ) {
			SearchIndex searchIndex = (SearchIndex) iterator.next();
			indexNames.append(searchIndex.getName());
			if ( iterator.hasNext() ) indexNames.append(",");
		}
    	return indexNames.toString();
	}
	public static boolean displayInfoPopup(HttpServletRequest request, HttpServletResponse response) {
		boolean display = false;
		Cookie cookie = IndexUtil.getCookie("homeInfoDialogDisplayed", request);
		// The popup is shown when the cookie is absent or holds "false". The cookie is then set to
		// "true" with path "/", so later requests anywhere on the site skip the popup. No max age
		// is set, so the cookie lasts only for the browser session by the servlet default.
		if ( cookie == null || cookie.getValue().equals("false")) {
			display = true;
			cookie = new Cookie("homeInfoDialogDisplayed", "true");
			cookie.setPath("/");
			response.addCookie(cookie);
		}
		return display;
	}
}
