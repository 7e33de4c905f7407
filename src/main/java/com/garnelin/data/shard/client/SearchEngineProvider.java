/*
 * Supplies the search engines to query and, separately, the engines to use for indexing.
 */
package com.garnelin.data.shard.client;

import java.util.List;

public interface SearchEngineProvider {

	public List<SearchEngine> getSearchEngines();

	public List<SearchEngine> getSearchEnginesForIndexing ();

}
