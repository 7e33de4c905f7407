package com.garnelin.data.searchoptions.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class SearchOptionsState.
 */
public class SearchOptionsState {
	
	/** The index id to search options state map. */
	private Map<String, SearchOptionsDataCollectionState> indexToSearchOptionsStateMap=new HashMap<String, SearchOptionsDataCollectionState>();
	
	/** The initialized. */
	private boolean initialized=false;

	/**
	 * Gets the index to state map.
	 *
	 * @return the index to state map
	 */
	public Map<String, SearchOptionsDataCollectionState> getIndexToStateMap() {
		// Returns the live map, so changes made through it alter this state.
		return indexToSearchOptionsStateMap;
	}

	/**
	 * Checks if is initialized.
	 *
	 * @return true, if is initialized
	 */
	public boolean isInitialized() {
		// Nothing in this class sets the flag; it stays false until setInitialized is called.
		return initialized;
	}

	/**
	 * Sets the index to state map.
	 *
	 * @param indexToDateMap the index to state map
	 */
	public void setIndexToStateMap(Map<String, SearchOptionsDataCollectionState> indexToDateMap) {
		this.indexToSearchOptionsStateMap = indexToDateMap;
	}

	/**
	 * Sets the initialized.
	 *
	 * @param initialized the new initialized
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	
	/**
	 * Gets the search options data collection state for index.
	 *
	 * @param indexId the index id
	 * @return the search options data collection state for index
	 */
	public SearchOptionsDataCollectionState getSearchOptionsDataCollectionStateForIndex(String indexId){
		// A null id returns null without a lookup, so an entry stored under a null key is never
		// returned here.
		if(indexId!=null){
			return indexToSearchOptionsStateMap.get(indexId);	
		}
		return null;
	}
	
}
