/*
 * Holds a fixed list of search engines and, on first request, derives the subset to use for
 * indexing. It matches each engine to an optional per-organization SearchEngineInfoJson entry by
 * "host:port". An engine with no matching entry counts as eligible.
 */
package com.garnelin.data.shard.client;

import com.garnelin.http.user.node.json.SearchEngineInfoJson;

import java.util.ArrayList;
import java.util.List;

public class SearchEngineProviderImpl implements SearchEngineProvider {
    private List<SearchEngine> searchEngines;
    /**
     * Computed on the first getSearchEnginesForIndexing call and kept, so a later
     * setSearchEnginesForOrganization does not change it.
     */
    private List<SearchEngine> searchEnginesForIndexing;
    /**
     * Empty by default, so without a set list every engine counts as eligible for indexing.
     */
    private List<SearchEngineInfoJson> searchEnginesForOrganization = new ArrayList<> ();


    public SearchEngineProviderImpl (List<SearchEngine> searchEngines) {
	this.searchEngines = searchEngines;
    }

    @Override
    public List<SearchEngine> getSearchEngines () {
	return searchEngines;
    }

    public List<SearchEngineInfoJson> getSearchEnginesForOrganization () {
	return searchEnginesForOrganization;
    }

    public void setSearchEnginesForOrganization (List<SearchEngineInfoJson> searchEnginesForOrganization) {
	this.searchEnginesForOrganization = searchEnginesForOrganization;
    }

    @Override
    public List<SearchEngine> getSearchEnginesForIndexing () {
	if (searchEnginesForIndexing == null) {
	    searchEnginesForIndexing = filterSearchEngiensForIndexing (searchEngines);
	}
	return searchEnginesForIndexing;
    }

    /**
     * An engine is kept when its entry has addNewData set and is not disabled, or when no entry
     * matches it; for example, an entry with addNewData true but disabled is dropped.
     */
    private List<SearchEngine> filterSearchEngiensForIndexing (List<SearchEngine> searchEngineList) {
	List<SearchEngine> filteredEngineList = new ArrayList<> ();
	for (SearchEngine searchEngine : searchEngineList) {
	    SearchEngineInfoJson info = getEngineInfoForSearchEngine (searchEngine);
	    if (info != null && info.isAddNewData () && !info.isDisabled ()) {
		filteredEngineList.add (searchEngine);
	    } else if (info == null) {
		filteredEngineList.add (searchEngine);
	    }


	}
	return filteredEngineList;
    }

    /**
     * Linear scan that returns the first entry whose hostName:port string equals the engine's host
     * and port; it returns null when the list is null or nothing matches.
     */
    private SearchEngineInfoJson getEngineInfoForSearchEngine (SearchEngine searchEngine) {
	if (searchEnginesForOrganization != null) {
	    for (SearchEngineInfoJson searchEngineInfoJson : searchEnginesForOrganization) {
		String hostAndPort = searchEngineInfoJson.getHostName () + ":" + searchEngineInfoJson.getPort ();
		if (hostAndPort.equals (searchEngine.getSearchEngineHostAndPort ())) {

		    return searchEngineInfoJson;

		}
	    }
	}
	return null;

    }

}
