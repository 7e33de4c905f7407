/*
 * Starts a server with useExternalCacheForSearchResults set, feeds three lines through the data
 * hub and commits the open shards, then runs the same "shrimp" search under three search instance
 * ids. Each search returns the number of cache hits for its instance, and memcached's own
 * statistics are read before and after. The first search misses, the second hits, and memcached
 * gains one item. After a restart, the third search still hits and memcached's get_hits rises.
 */
package com.garnelin.data.shard.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchEngineTestData;
import com.garnelin.server.TestServer;

import java.net.InetSocketAddress;

import net.spy.memcached.MemcachedClient;

import org.junit.Test;

/**
 * The engine's search result caches: in memory, and memcached (on localhost:11211) with useExternalCacheForSearchResults.
 */
public class SearchResultCacheTest {

	private static final long T = SearchEngineTestData.T;

	/**
	 * Reads the statistics of the first server in the map as a long, which assumes a single
	 * memcached server.
	 */
	private long getStat(MemcachedClient memcached, String name) {
		return Long.parseLong(memcached.getStats().values().iterator().next().get(name));
	}

	private int searchAndCountCacheHits(SearchEngineProvider provider, SearchEngineTestData collection, String searchInstanceId) throws Exception {
		SearchQuery query = collection.getQuery("shrimp", T - 5000, T + 20000);
		// Two of the three lines contain "shrimp".
		assertEquals(2, SearchEngineTestData.search(provider, query, searchInstanceId).getResultCount());
		return SearchEngineClientManager.getInstance().getSearchInstanceState(searchInstanceId).numberOfCacheHits;
	}

	@Test
	public void repeatedSearchFromMemoryThenFromMemcached() throws Exception {
		TestServer server = new TestServer("useExternalCacheForSearchResults=true\n").start();
		MemcachedClient memcached = new MemcachedClient(new InetSocketAddress("localhost", 11211));
		try {
			SearchEngineProvider provider = SearchEngineTestData.getProvider(server);
			SearchEngineTestData collection = new SearchEngineTestData(server, "cache");
			collection.send(provider, 3, "a.log", T, "GET shrimp", "GET prawn", "POST shrimp");
			// Commits the open shards so the search finds all three entries.
			SearchEngineClientManager.getInstance().commitAllOpenShardsForDataCollection(provider.getSearchEngines(),
					collection.getNameSpace(), collection.getId());
			long stored = getStat(memcached, "total_items");
			assertEquals(0, searchAndCountCacheHits(provider, collection, "first"));
			assertEquals(1, searchAndCountCacheHits(provider, collection, "second"));
			// The single search result is stored in memcached once, so total_items grows by
			// exactly one.
			assertEquals(stored + 1, getStat(memcached, "total_items"));

			// a new engine has nothing in memory
			server.stop();
			// The restart empties the in-memory cache, so the hit below must come from memcached.
			server.start();
			long hits = getStat(memcached, "get_hits");
			assertEquals(1, searchAndCountCacheHits(provider, collection, "third"));
			assertTrue(getStat(memcached, "get_hits") > hits);
		} finally {
			memcached.shutdown();
			server.stop();
		}
	}
}
