/*
 * Plain holder pairing a Lucene SearcherManager with a boolean flag; both are set and read only
 * through the accessors.
 */
package com.garnelin.data.shard.server;

import org.apache.lucene.search.SearcherManager;

public class IndexReaderState {
	private  SearcherManager searcherManager;		
	/**
	 * Set by callers next to the searcher manager; nothing in this class reads or enforces it.
	 */
	private boolean createdFromWriter;
	
	
	public SearcherManager getSearcherManager() {
		return searcherManager;
	}
	public void setSearcherManager(SearcherManager searcherManager) {
		this.searcherManager = searcherManager;
	}
	
	public boolean isCreatedFromWriter() {
		return createdFromWriter;
	}
	public void setCreatedFromWriter(boolean createdFromWriter) {
		this.createdFromWriter = createdFromWriter;
	}
}
