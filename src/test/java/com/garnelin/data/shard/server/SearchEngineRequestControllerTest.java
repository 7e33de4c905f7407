/*
 * Runs one test server for the whole class and takes the first search engine of a provider built
 * for it, so every engine call reaches that server. Most steps call the engine directly;
 * commitShard and healthCheckShard are posted to /engine as form data instead. The first test
 * takes one shard through its whole life: create, add, commit, search, health check, delete
 * entries, delete the shard. The second test hands each call a shard the server never created. The
 * collections c1 and c2 keep the two tests apart, each under the namespace "/known/engine/" plus
 * its id.
 */
package com.garnelin.data.shard.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.input.DeleteShardEntryQuery;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.search.parser.SearchStringParserImpl;
import com.garnelin.data.shard.client.DataEvent;
import com.garnelin.data.shard.client.DataToAdd;
import com.garnelin.data.shard.client.SearchEngine;
import com.garnelin.data.shard.client.SearchEngineIndex;
import com.garnelin.data.shard.client.SearchEngineTestData;
import com.garnelin.data.shard.client.Shard;
import com.garnelin.data.shard.client.json.CommitWriterForShardRequestJson;
import com.garnelin.data.shard.client.json.HealthCheckResultShard;
import com.garnelin.data.shard.client.json.ShardHealthCheckResponseJson;
import com.garnelin.data.shard.client.json.SearchEngineResponseJson;
import com.garnelin.data.shard.client.response.SearchShardResponse;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each /engine action, called through SearchEngineImpl as the ingest and search nodes call it.
 */
public class SearchEngineRequestControllerTest {

	private static final long T = SearchEngineTestData.T;
	private static TestServer server;
	/**
	 * Set once in start() and shared by both tests, so shards made by one test stay on the server
	 * for the rest of the class.
	 */
	private static SearchEngine engine;
	private Gson gson = new Gson();

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer().start();
		engine = SearchEngineTestData.getProvider(server).getSearchEngines().get(0);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * The namespace is built from the collection id in the same way as in search() and the tests,
	 * for example "c1" gives "/known/engine/c1"; if these differ, the shard and the searches
	 * address different indexes.
	 */
	private DataToAdd getDataToAdd(String collection) {
		DataToAdd dataToAdd = new DataToAdd();
		dataToAdd.setDataCollectionId(collection);
		dataToAdd.setNameSpace("/known/engine/" + collection);
		dataToAdd.setDataSourceId("source");
		dataToAdd.setIndexMainDisk("maindisk");
		return dataToAdd;
	}

	/**
	 * The window T - 5000 to T + 5000 covers the data entry ids T to T + 2 given to the events. A
	 * synchronous search gives the whole answer in one call, and the instance id differs per
	 * keyword.
	 */
	private SearchShardResponse search(String collection, String shardId, String keyword) {
		SearchQuery query = new SearchQuery(SearchStringParserImpl.getInstance().parseSearchString(keyword), T - 5000, T + 5000, "session");
		query.setIndexId(collection);
		query.setNamespace("/known/engine/" + collection);
		query.setDoSynchronousSearch(true);
		return engine.doSearchShard(query, shardId, "instance" + keyword);
	}

	/**
	 * The request object is serialised with Gson, URL-encoded and sent as the json form field, the
	 * way the /engine actions read it.
	 */
	private String post(String action, Object request) throws Exception {
		return TestUtils.doPOST("json=" + URLEncoder.encode(gson.toJson(request), "UTF-8"), "/engine/?action=" + action, server.getHostAndPort());
	}

	@Test
	public void eachActionAsItsClientCallsIt() throws Exception {
		String nameSpace = "/known/engine/c1";
		// A collection that nothing has written to starts with no shards.
		SearchEngineIndex index = engine.getSearchIndex(nameSpace, "c1", true).getSearchEngineIndex();
		assertTrue(index.getShards().isEmpty());

		DataToAdd dataToAdd = getDataToAdd("c1");
		Shard shard = engine.createNewSearchIndexShard(dataToAdd).getShard();
		List<DataEvent> events = new ArrayList<DataEvent>();
		// Three events: two contain "shrimp" and one "prawn", with data entry ids T to T + 2 and
		// tape entry numbers 1 to 3.
		for (int i = 0; i < 3; i++) {
			DataEvent event = new DataEvent();
			event.setContent(i < 2 ? "shrimp " + i : "prawn");
			event.setDataEntryIdNumber(T + i);
			event.setTapeEntryNumber(i + 1);
			events.add(event);
		}
		assertEquals(3, engine.addDataToSearchIndexShard(dataToAdd, events, index, shard).getShard().getEntries());

		CommitWriterForShardRequestJson commit = new CommitWriterForShardRequestJson();
		commit.setNamespace(nameSpace);
		commit.setSearchIndexId("c1");
		commit.setShardId(shard.getId());
		// The shard is committed through the commitShard action before it is searched.
		assertFalse(gson.fromJson(post("commitShard", commit), SearchEngineResponseJson.class).isError());

		SearchShardResponse found = search("c1", shard.getId(), "shrimp");
		assertTrue(found.isSearchComplete());
		// Two of the three events contain "shrimp".
		assertEquals(2, found.getChardDataShard().getResultCount());

		List<HealthCheckResultShard> health = engine.performHealthCheckForSearchIndex(nameSpace, "c1");
		assertTrue(health.get(0).isShardExists());
		assertFalse(health.get(0).isError());

		DeleteShardEntryQuery deleteQuery = new DeleteShardEntryQuery();
		deleteQuery.setStartTapeEntryNumber(2);
		deleteQuery.setEndTapeEntryNumber(3);
		// The test expects 2 of the 3 entries to remain, so the tape range 2 to 3 removes a single
		// entry.
		assertEquals(2, engine.deleteShardEntrys(nameSpace, shard.getId(), "c1", deleteQuery).getShard().getEntries());

		assertFalse(engine.deleteSearchIndexShard(nameSpace, shard.getId(), "c1").isError());
		// Once the shard is deleted, the index lists no shards again.
		assertTrue(engine.getSearchIndex(nameSpace, "c1", true).getSearchEngineIndex().getShards().isEmpty());
	}

	@Test
	public void actionsOnAShardThatIsGoneSaySo() throws Exception {
		String nameSpace = "/known/engine/c2";
		DataToAdd dataToAdd = getDataToAdd("c2");
		SearchEngineIndex index = engine.getSearchIndex(nameSpace, "c2", true).getSearchEngineIndex();
		// The shard "gone" was never created on the server, so every call below meets a shard that
		// does not exist.
		Shard gone = new Shard("gone", -1, -1, 0, 10, 1000, false, T, 0);
		DataEvent event = new DataEvent();
		event.setContent("shrimp");
		// Each call reports the missing shard in its own way: isDeleted for adding and searching,
		// isShardDeleted for deleting entries.
		assertTrue(engine.addDataToSearchIndexShard(dataToAdd, List.of(event), index, gone).isDeleted());
		assertTrue(search("c2", "gone", "shrimp").isDeleted());
		assertTrue(engine.deleteShardEntrys(nameSpace, "gone", "c2", new DeleteShardEntryQuery()).isShardDeleted());

		CommitWriterForShardRequestJson request = new CommitWriterForShardRequestJson();
		request.setNamespace(nameSpace);
		request.setSearchIndexId("c2");
		request.setShardId("gone");
		// The HTTP actions report it as an error instead, and the health check also says the shard
		// does not exist.
		assertTrue(gson.fromJson(post("commitShard", request), SearchEngineResponseJson.class).isError());
		ShardHealthCheckResponseJson health = gson.fromJson(post("healthCheckShard", request), ShardHealthCheckResponseJson.class);
		assertFalse(health.getHealthCheckResult().isShardExists());
		assertTrue(health.getHealthCheckResult().isError());
	}
}
