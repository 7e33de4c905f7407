/*
 * Builds and caches SearchEngineProvider objects. reInitialize stores a provider built from the
 * configured engine list under the DEFAULT key. getSearchEngineProvider(String, List) returns the
 * provider cached for an organization, or builds one from that organization's SearchEngineInfoJson
 * entries and caches it, or falls back to DEFAULT. Engine objects built from organization entries
 * are kept in searchEngineMap by "host:port", so later organizations naming the same host and port
 * share one engine object. getInstance creates a static loader on first use, and reset clears it.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.ManagedComponent;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.user.node.json.SearchEngineInfoJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class SearchEngineLoader implements ManagedComponent {
    /**
     * Key for the provider built from configuration, which is also the fallback when no
     * organization provider can be found.
     */
    private static final String DEFAULT = "default";

    /**
     * Providers keyed by organization id, plus the DEFAULT entry.
     */
    private Map<String, SearchEngineProvider> searchEngineProviderMap = new HashMap<> ();

    /**
     * Engines keyed by their "host:port" string; reInitialize does not clear this map, so engine
     * objects outlive provider rebuilds.
     */
    private Map<String, SearchEngine> searchEngineMap = new HashMap<String, SearchEngine> ();
	static Logger log = Logger.getLogger (SearchEngineLoader.class);

	private Configuration configuration = Configuration.getInstance ();

	private static SearchEngineLoader searchEngineLoader;

	public SearchEngineLoader () {

		// Fills the DEFAULT provider at construction, unless configuration lists no engines.
		reInitialize ();
	}

	public synchronized SearchEngineProvider getSearchEngineProvider (String organizationId, List<SearchEngineInfoJson> searchEnginesInfos) {
	    // Lookup order: the cached organization provider, then a new provider built from the info
	    // list, then DEFAULT.
	    SearchEngineProvider provider = null;
	    if (organizationId != null) {
		provider = searchEngineProviderMap.get (organizationId);
	    }
	    if (provider == null && searchEnginesInfos != null && (!searchEnginesInfos.isEmpty ())) {
		provider = getSearchEngineProvider (searchEnginesInfos);
		// Once cached, this provider is returned for the organization even if later calls pass a
		// different info list, until reInitialize clears the map; a null organizationId is stored
		// as a null HashMap key.
		searchEngineProviderMap.put (organizationId, provider);
	    }
	    if (provider == null) {
		// Null if reInitialize returned early because no engines were configured.
		provider = searchEngineProviderMap.get (DEFAULT);
	    }

	    return provider;
	}

	@Override
	public synchronized void reInitialize () {

		List<String> searchEngines = configuration.getSearchEngines ();

		// Returning before the clear keeps any previously cached providers, including DEFAULT,
		// when configuration is empty.
		if (searchEngines.isEmpty ()) {
			log.warn ("No search engines configured");
			return;
		}
		searchEngineProviderMap.clear ();

		SearchEngineProvider	provider = getSearchEngineProviderStr (searchEngines);

		searchEngineProviderMap.put (DEFAULT, provider);
	}

    /**
     * Each engine's index is its position in the configured list; engines already in
     * searchEngineMap are reused, and new ones are not added to it.
     */
    public SearchEngineProvider getSearchEngineProviderStr (List<String> searchEngines) {

	List<SearchEngine> searchEngineList = new ArrayList<SearchEngine> ();
	for (int n = 0; n < searchEngines.size (); n++) {
	    SearchEngine searchEngine = (SearchEngineImpl) searchEngineMap.get (searchEngines.get (n));
	    if (searchEngine == null) {
		searchEngine = new SearchEngineImpl (n, searchEngines.get (n));
	    }
	    searchEngineList.add (searchEngine);

	}
	SearchEngineProvider provider = new SearchEngineProviderImpl (searchEngineList);
	return provider;
    }

	/**
	 * Disabled entries are skipped, but n still counts them, so the index passed to
	 * SearchEngineImpl is the position in the full list: for entries [a, disabled b, c], c is
	 * created with index 2.
	 */
	public synchronized SearchEngineProvider getSearchEngineProvider (List<SearchEngineInfoJson> searchEngines) {

		List<SearchEngine> searchEngineList = new ArrayList<SearchEngine> ();
		for (int n = 0; n < searchEngines.size (); n++) {
			SearchEngineInfoJson seij = searchEngines.get (n);
			if (!seij.isDisabled ()) {
			    String searchEngineHostPort = seij.getHostName () + ":" + seij.getPort ();
			    SearchEngineImpl searchEngine = (SearchEngineImpl) searchEngineMap.get (searchEngineHostPort);
			    if (searchEngine == null) {
				searchEngine = new SearchEngineImpl (n, searchEngineHostPort);
				searchEngineMap.put (searchEngineHostPort, searchEngine);
			    }
			    searchEngineList.add (searchEngine);
			}
		}


		SearchEngineProviderImpl provider = new SearchEngineProviderImpl (searchEngineList);
		// The full entry list, disabled entries included, lets the provider look up each engine's
		// flags when it selects engines for indexing.
		provider.setSearchEnginesForOrganization (searchEngines);
		return provider;
	}

	/**
	 * The next getInstance call builds a fresh loader that reads configuration again.
	 */
	public static void reset () {
	    searchEngineLoader = null;
	}

	public static SearchEngineLoader getInstance () {

		if (searchEngineLoader == null) {
			searchEngineLoader = new SearchEngineLoader ();
		}
		return searchEngineLoader;
	}
}
