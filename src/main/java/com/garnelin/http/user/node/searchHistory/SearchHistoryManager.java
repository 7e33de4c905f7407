/*
 * Loads, creates and saves search history holders through the disk persistence manager, under a
 * namespace the caller supplies. The default holder lives at a fixed id in a fixed global
 * namespace. Each method catches any exception and logs it. The getters then return null and the
 * update just returns, so callers must check for null and cannot tell when a save failed.
 */
package com.garnelin.http.user.node.searchHistory;

import com.garnelin.data.persistance.CustomNameSpaceProvider;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.persistance.PersistanceManager;

import org.apache.log4j.Logger;

public class SearchHistoryManager {
	/**
	 * Created eagerly when the class loads; getInstance always returns this one instance.
	 */
	private static SearchHistoryManager searchHistoryManager = new SearchHistoryManager();
	PersistanceManager persistanceManager = DiskPersistanceManager.getInstance();	
	Logger log = Logger.getLogger(getClass().getName());
	
	public static SearchHistoryManager getInstance() {
		return searchHistoryManager;
	}
	
	public SearchHistoryHolder getDefaultSearchHistoryHolder() {
		// The default holder is read from a fixed global namespace and a fixed id, so all users
		// share it.
		CustomNameSpaceProvider customNameSpaceProvider = new CustomNameSpaceProvider("global/metadata/searchHistoryHolder");
		return getSearchHistoryHolder("DEFAULT_SEARCH_HISTORY_HOLDER", customNameSpaceProvider);
	}
	
	/**
	 * Looks up the holder by id with type name SearchHistoryHolder; on any exception it logs and
	 * returns null.
	 */
	public SearchHistoryHolder getSearchHistoryHolder(String id, NameSpaceProvider namespaceProvider) {
		try {
			SearchHistoryHolder holder = (SearchHistoryHolder)persistanceManager.getItem(id, "SearchHistoryHolder", namespaceProvider);
			return holder;
		} catch (Exception e) {
			log.error(e);
			return null;
		} 
	}
	
	/**
	 * A new empty holder is persisted before it is returned, so its persistance id can be stored
	 * on the user. It returns null if persisting fails.
	 */
	public SearchHistoryHolder getNewSearchHistoryHolder(NameSpaceProvider nameSpaceProvider) {
		
		try {
			SearchHistoryHolder holder = new SearchHistoryHolder();
			persistanceManager.addItem(holder, nameSpaceProvider);
			return holder;
		} catch (Exception e) {
			log.error(e);
			return null;
		} 
	}
	
	/**
	 * A failed save is only logged; the caller gets no sign of it.
	 */
	public void updateSearchHistoryHolder(SearchHistoryHolder holder, NameSpaceProvider nameSpaceProvider) {
		try {
			persistanceManager.updateItem(holder, nameSpaceProvider);
		} catch (Exception e) {
			log.error(e);
		}
	}
	
}
