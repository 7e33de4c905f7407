/*
 * Tests the data collection actions of /search against one TestServer that the whole class shares,
 * configured with newline-separated key=value lines. The single test walks one collection through
 * its life in order: create it, add and remove a field extraction, queue sample lines, change its
 * operation state, wait for a shard, check shard deletion permissions, then delete the collection.
 * Every step reuses the collection id from the first step, so the steps cannot be reordered or run
 * alone.
 */
package com.garnelin.data.dataCollection.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.SearchSession;
import com.garnelin.server.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Data collections and their field extractions through /search, as the search application's pages call them */
public class DataCollectionActionsTest {

	/**
	 * Started once before the tests and stopped after them, so every test in the class sees the
	 * same server state.
	 */
	private static TestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TestServer("enableAnonymousUserIdCookie=true\nsetupDefaultIndex=false\n").start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static JsonObject getDataCollection(SearchSession session, String id) throws Exception {
		// The id is placed by string concatenation into a one-element JSON array, so the reply
		// array's first element is that collection; fieldInfos=true makes the reply carry the
		// fieldInfos array that callers read.
		return com.google.gson.JsonParser.parseString(session.post("getDataCollection", "ids", "[\"" + id + "\"]", "fieldInfos", "true"))
				.getAsJsonArray().get(0).getAsJsonObject();
	}

	@Test
	public void dataCollectionsAndFields() throws Exception {
		SearchSession session = new SearchSession(server);
		String id = session.json("createDataCollection", "name", "Shop Logs").get("dataCollectionId").getAsString();
		// A second create with an existing name is refused: the reply has an error field instead
		// of a dataCollectionId.
		assertEquals("Data collection with same name already exists.",
				session.json("createDataCollection", "name", "Shop Logs").get("error").getAsString());
		assertTrue(session.post("getDataCollectionsPageList", "pageNumber", "1").contains("\"name\":\"Shop Logs\""));

		String fieldId = session.json("createFieldExtract", "name", "CPU", "regex", "CPU:([0-9]+)", "dataCollectionId", id)
				.get("fieldId").getAsString();
		// Leaving out the regex makes the request incomplete, so no second field is added.
		assertEquals("Error, all required values not present.",
				session.json("createFieldExtract", "name", "CPU", "dataCollectionId", id).get("error").getAsString());
		assertEquals("CPU", getDataCollection(session, id).getAsJsonArray("fieldInfos").get(0).getAsJsonObject().get("fieldName").getAsString());

		// lines sent to the collection: its queue's counts are those of the queue named after the collection
		session.post("addSampleDataToSearchEngine", "entryCount", "30", "indexName", "Shop Logs", "dataSourceName", "till");
		// Queuing happens in the background, so the test polls every 200 ms; after 20 seconds
		// (about 100 polls) the assertion fails instead of looping forever.
		long deadline = System.currentTimeMillis() + 20000;
		while (getDataCollection(session, id).get("totalLogEntriesQueued").getAsInt() < 30) {
			assertTrue(System.currentTimeMillis() < deadline);
			Thread.sleep(200);
		}
		JsonObject dataSources = session.json("getDataSourceInfos", "dataCollectionId", id);
		assertEquals(id, dataSources.get("dataCollectionId").getAsString());
		// An unknown id gets an empty list with the id echoed back; the comparison is on the exact
		// text, so key order matters.
		assertEquals("{\"dataSourcesInfos\":[],\"dataCollectionId\":\"none\"}", session.post("getDataSourceInfos", "dataCollectionId", "none"));

		session.post("deleteFieldExtract", "id", fieldId, "dataCollectionId", id);
		assertEquals(0, getDataCollection(session, id).getAsJsonArray("fieldInfos").size());

		// The states follow each other: PAUSE gives PAUSED, CONTINUE gives CONTINUE, and STOP from
		// that state is answered with an error.
		assertEquals("Pause requested.", session.json("updateDataCollectionOperation", "id", id, "operation", "PAUSE").get("message").getAsString());
		assertEquals("PAUSED", getDataCollection(session, id).get("state").getAsString());
		session.post("updateDataCollectionOperation", "id", id, "operation", "CONTINUE");
		assertEquals("CONTINUE", getDataCollection(session, id).get("state").getAsString());
		assertEquals("error trying to STOP", session.json("updateDataCollectionOperation", "id", id, "operation", "STOP").get("error").getAsString());

		deadline = System.currentTimeMillis() + 20000;
		// Shards show up asynchronously after the queued lines are indexed, so this polls with the
		// same 20 second limit.
		while (session.getShardIds(id).isEmpty()) {
			assertTrue(System.currentTimeMillis() < deadline);
			Thread.sleep(200);
		}
		// a user of the organisation who is no admin may not delete a shard
		CloseableHttpClient clerk = HttpClients.createDefault();
		// A separate client keeps the clerk's cookies apart from the admin session; the new user's
		// id is read from the register reply.
		String clerkId = JsonParser.parseString(IndexUtil.doPOST("json", "{\"login\":\"clerk@shop\",\"password\":\"krill22\"}",
				"/usernode?action=userNodeRegister", server.getHostAndPort(), clerk)).getAsJsonObject().get("id").getAsString();
		// Puts the clerk into the admin session's organization with admin set to false.
		IndexUtil.doPOST("json", "{\"organizationId\":\"" + session.getOrganizationId() + "\",\"anonymous\":false,\"login\":\"clerk@shop\",\"userId\":\""
				+ clerkId + "\",\"permissions\":{\"admin\":false}}", "/usernode?action=userNodeCreateUser", server.getHostAndPort(), clerk);
		Map<String, String> params = new HashMap<String, String>();
		params.put("login", "clerk@shop");
		params.put("password", "krill22");
		// This login stores the clerk's session cookie in the clerk client, so the next request is
		// made as the clerk.
		IndexUtil.doPOST(params, "/user?action=login2", server.getHostAndPort(), clerk);
		params.clear();
		params.put("searchIndexId", id);
		params.put("shardId", session.getShardIds(id).get(0));
		assertEquals("{\"error\":\"Permission denied\"}", IndexUtil.doPOST(params, "/search?action=deleteDataCollectionShard", server.getHostAndPort(), clerk));
		// The refused request left the single shard in place.
		assertEquals(1, session.getShardIds(id).size());

		// The same deletion succeeds when the session that created the collection sends it.
		session.post("deleteDataCollectionShard", "searchIndexId", id, "shardId", session.getShardIds(id).get(0));
		assertTrue(session.getShardIds(id).isEmpty());

		session.post("deleteDataCollection", "id", id);
		assertFalse(session.post("getDataCollectionsPageList", "pageNumber", "1").contains("Shop Logs"));
	}
}
