/*
 * Handles search-history requests for a user. It reads a JSON request from the "json" parameter
 * and finds the user, whose namespace scopes where the history holder is stored. Then it runs one
 * operation. ADD replaces matching searches and appends the new one, trims and saves. GET returns
 * the user's searches newest first, then the shared default searches. CLEAR empties the user's
 * list. Any exception inside the try is put into the response's error field, and the JSON response
 * is written in every case.
 */
package com.garnelin.http.user.node.searchHistory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.persistance.CustomNameSpaceProvider;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.persistance.id.IdGenerator;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.user.UserNamespaceProvider;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.searchHistory.SearchHistoryJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceSearchHistoryOperationsHandler extends UserNodeServiceRequestHandler {
	/**
	 * Key passed to the id generator for each new search history id.
	 */
	private static final String SEARCH_HISTORY = "SearchHistory";
	private Gson gson = null;
	Logger log = Logger.getLogger(getClass().getName());
	
	/**
	 * Shared single instance returned by getInstance, so its fields are shared by every request it
	 * serves.
	 */
	private static UserNodeServiceSearchHistoryOperationsHandler requestHandler = new UserNodeServiceSearchHistoryOperationsHandler();
	private IdGenerator idGenerator = TimeBasedIdGenerator.getInstance();
	private UserManager userManager = UserManager.getInstance();
	private SearchHistoryManager searchHistoryManager = SearchHistoryManager.getInstance();
	
	public UserNodeServiceSearchHistoryOperationsHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}
	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		String json = req.getParameter("json");
		// Malformed JSON throws here, before the try, so it does not become an error response. A
		// missing parameter gives a null request, and the first use of it inside the try ends in
		// the error path instead.
		UserNodeServiceSearchHistoryOperationRequestJson requestJson = gson.fromJson(json, UserNodeServiceSearchHistoryOperationRequestJson.class); 
		UserNodeServiceSearchHistoryOperationResponseJson responseJson = new UserNodeServiceSearchHistoryOperationResponseJson();
		try {
			PerformanceMonitor.startTime("UserNodeServiceSearchHistoryOperationsHandler.handleRequest");
			
			// The holder namespace comes from the user, so each user's holder is stored apart from
			// other users' holders.
			User user = userManager.getUser(requestJson.getUserId(),requestJson.getUserLoginState());
			UserNamespaceProvider userNamespaceProvider = new UserNamespaceProvider(user);
			
			NameSpaceProvider namespaceProvider = new CustomNameSpaceProvider(userNamespaceProvider.getNameSpace());
			log.info("Operation requested:"+requestJson.getOperation()+" orgId:"+requestJson.getOrganizationId()+" userId:"+requestJson.getUserId());
			// A null operation throws here and is reported through the error field.
			if(requestJson.getOperation().equals("ADD")) {
				String searchHistoryHolderId = user.getSearchHistoryHolderId();
				SearchHistoryHolder searchHistoryHolder = null;
				// On a user's first ADD a holder is created, and its id is saved on the user so
				// that later requests find the same holder.
				if(searchHistoryHolderId == null) {
					searchHistoryHolder = searchHistoryManager.getNewSearchHistoryHolder(namespaceProvider);
					user.setSearchHistoryHolderId(searchHistoryHolder.getPersistanceId());
					userManager.updateUser(user);
				} else {
					// If the lookup fails it returns null, and the next use of the holder throws
					// into the error path.
					searchHistoryHolder = searchHistoryManager.getSearchHistoryHolder(searchHistoryHolderId,namespaceProvider);
				}
				
				SearchHistory searchHistory = DataConversionUtil.convertSearchHistoryJsonToSearchHistory(requestJson.getSearchHistoryJson());
				// Every added search gets a fresh id, which is why equalsCustom leaves the id out
				// when finding duplicates.
				searchHistory.setId(idGenerator.getNextId(SEARCH_HISTORY));
				//clear out existing searches that are the same
				List<SearchHistory> searchHistoryList = searchHistoryHolder.getSearchHistoryList();
				// Removing through the iterator lets the loop drop every matching earlier entry
				// without a concurrent modification error.
				for(Iterator<SearchHistory> iterator = searchHistoryList.iterator();iterator.hasNext();) {
					SearchHistory searchHistoryExisting = iterator.next();
					if(searchHistoryExisting.equalsCustom(searchHistory)) {
						iterator.remove();
					}
				}
				
				// New searches go at the end, so the stored list runs oldest first and the trim
				// removes from the front.
				searchHistoryHolder.getSearchHistoryList().add(searchHistory);
				// Trims before saving, so the stored list never holds more than the request's
				// limit.
				trimSearchHistoryList(requestJson,searchHistoryHolder);
				//update user searches (append new one to end)
				searchHistoryManager.updateSearchHistoryHolder(searchHistoryHolder, namespaceProvider);
				
			} else if(requestJson.getOperation().equals("GET")) {
				String searchHistoryHolderId = user.getSearchHistoryHolderId();
				// A user who never added has no holder id, and a null result skips straight to the
				// defaults.
				SearchHistoryHolder searchHistoryHolder= searchHistoryManager.getSearchHistoryHolder(searchHistoryHolderId, namespaceProvider);
				if(searchHistoryHolder != null) {
					List<SearchHistory> searchHistoryList = searchHistoryHolder.getSearchHistoryList();
					for(Iterator<SearchHistory> iterator = searchHistoryList.iterator();iterator.hasNext();) {
						SearchHistory searchHistory = iterator.next();
						SearchHistoryJson searchHistoryJson = DataConversionUtil.convertSearchHistoryToSearchHistoryJson(searchHistory);
						// Entries are copied oldest first, then the whole list is reversed before
						// the defaults go in. For example, stored [A,B,C] becomes [C,B,A].
						responseJson.getSearchHistoryList().add(searchHistoryJson);
					}
					//reverse the order so they show in most recent order first
					Collections.reverse(responseJson.getSearchHistoryList());
				}
				//append the default search histories after the user's own
				SearchHistoryHolder defaultSearchHistoryHolder = searchHistoryManager.getDefaultSearchHistoryHolder();
				// Defaults are added after the reverse, so they follow the user's searches in
				// their stored order: [C,B,A] plus D,E gives [C,B,A,D,E].
				if(defaultSearchHistoryHolder != null) {
					List<SearchHistory> searchHistoryList = defaultSearchHistoryHolder.getSearchHistoryList();
					for(Iterator<SearchHistory> iterator = searchHistoryList.iterator();iterator.hasNext();) {
						SearchHistory searchHistory = iterator.next();
						SearchHistoryJson searchHistoryJson = DataConversionUtil.convertSearchHistoryToSearchHistoryJson(searchHistory);
						responseJson.getSearchHistoryList().add(searchHistoryJson);
					}
				}
			} else if(requestJson.getOperation().equals("CLEAR")) {
				// CLEAR empties the list but keeps the holder and the user's link to it.
				String searchHistoryHolderId = user.getSearchHistoryHolderId();
				SearchHistoryHolder searchHistoryHolder = searchHistoryManager.getSearchHistoryHolder(searchHistoryHolderId,namespaceProvider);
				if(searchHistoryHolder!= null) {
					// The emptied list is saved back so the clearing persists.
					searchHistoryHolder.getSearchHistoryList().clear();
					searchHistoryManager.updateSearchHistoryHolder(searchHistoryHolder, namespaceProvider);
				}
			}
			
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			// Only the message is sent to the client; the response is still written below with
			// whatever the list held so far.
			responseJson.setError(e.getMessage());
		} finally {
			PerformanceMonitor.startTime("UserNodeServiceSearchHistoryOperationsHandler.handleRequest");
		}
		String jsonStr = gson.toJson(responseJson);
		res.setContentType("javascript/json");
		try {
			// A failed write is only logged, since the client can no longer be reached.
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Removes the oldest entries from the front until the list fits the limit. For example, with
	 * limit 10 and 12 entries, diff is 2, so indexes 0 and 1 are removed and 10 remain.
	 */
	private void trimSearchHistoryList(UserNodeServiceSearchHistoryOperationRequestJson requestJson,SearchHistoryHolder searchHistoryHolder) {
		List<SearchHistory> searchHistoryList = searchHistoryHolder.getSearchHistoryList();
		if(searchHistoryList.size() > requestJson.getMaxUserSearchHistoryToSave()) {
			int diff = searchHistoryList.size() - requestJson.getMaxUserSearchHistoryToSave();
			for(int n = 0; n < diff; n++) {
				searchHistoryList.remove(0);
			}
		}
	}
	
	/**
	 * Returns the shared instance typed as the base request handler.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		return requestHandler;
	}

}
