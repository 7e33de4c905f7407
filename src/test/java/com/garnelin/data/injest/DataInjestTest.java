/*
 * Starts an all-in-one instance whose disk tape lies under a relative path made unique by
 * System.nanoTime. The tests send lines to its hub with an organization's token and then open the
 * Lucene shards in the base folder's SearchIndex directly, polling until the expected number of
 * documents can be seen. One test sends every combination of gzip and encryption. One pauses tape
 * reads, restarts the instance, and checks that each line is indexed exactly once. One logs in a
 * super admin, who deletes a tape entry's documents through the admin controller. Each test
 * creates an organization of its own, so their collections do not mix.
 */
package com.garnelin.data.injest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.DataHubQueueManager;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.hub.handler.json.PauseOperation;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Log lines sent to the hub of the all-in-one instance are indexed by its ingest threads into the shards on disk.
 * The tape lies under a path relative to the working directory, as the shipped settings have it.
 */
public class DataInjestTest {

	/**
	 * Relative to the working directory, and removed with everything under it in stop().
	 */
	private static final String TAPE_PATH = "target/tape" + System.nanoTime();
	private static CloseableHttpClient client = HttpClients.createDefault();
	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer("diskTapePath=" + TAPE_PATH + "\nsetupDefaultIndex=false\n").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		FileUtils.deleteQuietly(new File(TAPE_PATH));
	}

	/**
	 * Posts the JSON URL-encoded as the form field json.
	 */
	private static String post(String uri, String json) throws Exception {
		return TestUtils.doPOST("json=" + URLEncoder.encode(json, "UTF-8"), uri, server.getHostAndPort());
	}

	private static String createOrganization(String name) throws Exception {
		return JsonParser.parseString(post("/usernode?action=createOrganization", "{\"name\":\"" + name + "\",\"anonymous\":false}"))
				.getAsJsonObject().getAsJsonObject("organizationJson").get("id").getAsString();
	}

	/**
	 * Each line holds the collection, both flags and System.nanoTime, so no two lines sent by any
	 * test are equal. It fails the test if the hub answers with an error, and it returns the
	 * contents sent.
	 */
	private static List<String> send(String orgId, String collection, int count, boolean encrypt, boolean gzip) {
		AddDataJsonHubRequest request = new AddDataJsonHubRequest();
		List<String> lines = new ArrayList<String>();
		for (int n = 0; n < count; n++) {
			DataJson line = new DataJson();
			line.setContent(collection + " " + encrypt + " " + gzip + " line " + n + " with enough text to be gzipped " + System.nanoTime());
			line.setTimeInMillis(System.currentTimeMillis());
			request.getDataList().add(line);
			lines.add(line.getContent());
		}
		assertFalse(DataHubClient.sendDataToHub(request, server.getHostAndPort(), EncryptUtil.getAuthToken(orgId), collection, "src1", client,
				"TEST", encrypt, gzip).isError());
		return lines;
	}

	// the documents of the collection's shards, as a new reader sees them once the shards are committed
	private static List<Document> documents(String collection) throws Exception {
		List<Document> documents = new ArrayList<Document>();
		// With FalseFileFilter for files and TrueFileFilter for directories, every directory under
		// SearchIndex, at any depth, is listed. A directory counts only if its parent's name
		// starts with the collection followed by "_" and it holds an index.
		for (File shard : FileUtils.listFilesAndDirs(new File(server.getBaseFolder(), "SearchIndex"), FalseFileFilter.INSTANCE, TrueFileFilter.INSTANCE)) {
			Directory directory = FSDirectory.open(shard);
			if (shard.getParentFile().getName().startsWith(collection + "_") && DirectoryReader.indexExists(directory)) {
				try (DirectoryReader reader = DirectoryReader.open(directory)) {
					// liveDocs is null when the reader has no deletions; otherwise deleted
					// documents are skipped.
					Bits live = MultiFields.getLiveDocs(reader);
					for (int n = 0; n < reader.maxDoc(); n++) {
						if (live == null || live.get(n)) {
							documents.add(reader.document(n));
						}
					}
				}
			}
		}
		return documents;
	}

	/**
	 * Polls up to 120 times, 500 ms apart, which is about a minute; if the count is never reached
	 * it returns what it found, so the caller's assertion shows the shortfall.
	 */
	private static List<Document> waitForDocuments(String collection, int count) throws Exception {
		List<Document> documents = documents(collection);
		for (int n = 0; n < 120 && documents.size() < count; n++) {
			Thread.sleep(500);
			documents = documents(collection);
		}
		return documents;
	}

	/**
	 * Gathers the content field of the documents; duplicates collapse, so a line indexed twice
	 * would not show here.
	 */
	private static Set<String> contents(List<Document> documents) {
		Set<String> contents = new HashSet<String>();
		for (Document document : documents) {
			contents.add(document.get("content"));
		}
		return contents;
	}

	@Test
	public void queuedLinesAreIndexedAndCommittedWhenIdleWhetherGzippedOrEncrypted() throws Exception {
		String orgId = createOrganization("Shrimp Farm");
		Set<String> sent = new HashSet<String>();
		for (int n = 0; n < 4; n++) {
			// n from 0 to 3 gives plain, encrypted, gzipped, then both, with three lines each, so
			// 12 documents.
			sent.addAll(send(orgId, "ingest-lines", 3, n % 2 == 1, n >= 2));
		}
		List<Document> documents = waitForDocuments("ingest-lines", 12);
		assertEquals(12, documents.size());
		assertEquals(sent, contents(documents));
	}

	@Test
	public void afterARestartTheHealthCheckPutsTheReadHeadAfterWhatTheShardsHold() throws Exception {
		String orgId = createOrganization("Prawn Farm");
		Set<String> sent = new HashSet<String>(send(orgId, "ingest-restart", 2, false, false));
		assertEquals(2, waitForDocuments("ingest-restart", 2).size());

		// reads stop while paused for a delete, so the next lines wait on the tape over the restart
		String tapeId = DataHubQueueManager.getTapeId("maindisk", "ingest_restart", orgId, false);
		// The tape id uses ingest_restart, the collection name with the dash turned to an
		// underscore.
		DataHubClient.pauseOperation(tapeId, server.getHostAndPort(), client, PauseOperation.PAUSE_FOR_DELETE_READ);
		sent.addAll(send(orgId, "ingest-restart", 3, false, false));
		server.stop();
		// The tape id is appended straight to TAPE_PATH, so the paused tape's folder must still be
		// there while the instance is down.
		assertTrue(new File(TAPE_PATH + tapeId).isDirectory());
		server.start();

		// After the restart the hub lists the paused tape's queue again.
		assertTrue(TestUtils.doPOST("organizationId=" + orgId, "/datahub?action=getQueues", server.getHostAndPort()).contains(tapeId));
		List<Document> documents = waitForDocuments("ingest-restart", 5);
		// Waits a second more and recounts, so a line indexed a second time after the restart
		// would push the count past 5.
		Thread.sleep(1000);
		assertEquals(sent, contents(documents));
		assertEquals(5, documents("ingest-restart").size());
	}

	@Test
	public void aSuperAdminDeletesTapeEntriesFromTheCollection() throws Exception {
		// Three requests of two lines each; the assertions at the end expect them under tape
		// entries 0, 1 and 2.
		String orgId = createOrganization("Krill Farm");
		for (int n = 0; n < 3; n++) {
			send(orgId, "ingest-delete", 2, false, false);
		}
		assertEquals(6, waitForDocuments("ingest-delete", 6).size());

		// Registers a login, then creates a user with superAdmin set in the organization under the
		// same login.
		post("/usernode?action=userNodeRegister", "{\"login\":\"boss@krill\",\"password\":\"pw\",\"userId\":\"boss" + orgId + "\"}");
		post("/usernode?action=userNodeCreateUser", "{\"organizationId\":\"" + orgId + "\",\"login\":\"boss@krill\",\"userId\":\"boss" + orgId
				+ "\",\"permissions\":{\"superAdmin\":true}}");
		// A client of its own keeps the login's session cookies for the admin request below.
		CloseableHttpClient admin = HttpClients.createDefault();
		Map<String, String> login = new HashMap<String, String>();
		login.put("login", "boss@krill");
		login.put("password", "pw");
		assertTrue(IndexUtil.doPOST(login, "/user?action=login2", server.getHostAndPort(), admin).contains("Logged in."));
		// Takes the first entry of the organization's searchIndexList; lines were sent to one
		// collection only.
		String collectionId = JsonParser.parseString(TestUtils.doPOST("json=", "/usernode?action=getOrganization&organizationId=" + orgId,
				server.getHostAndPort())).getAsJsonObject().getAsJsonObject("organizationJson").getAsJsonArray("searchIndexList").get(0)
				.getAsJsonObject().get("id").getAsString();
		// Per the assertions below, tapeStartNumber 1 with tapeEndNumber 2 removes only entry 1,
		// which leaves 4 documents from entries 0 and 2.
		IndexUtil.doPOST("json", "{\"tapeStartNumber\":1,\"tapeEndNumber\":2,\"dataCollectionId\":\"" + collectionId + "\",\"organizationId\":\"" + orgId
				+ "\"}", "/admin/controller?action=deleteTapeEntriesFromDC", server.getHostAndPort(), admin);

		List<Document> documents = documents("ingest-delete");
		// Polls up to 60 times, 500 ms apart, while more than 4 documents remain.
		for (int n = 0; n < 60 && documents.size() > 4; n++) {
			Thread.sleep(500);
			documents = documents("ingest-delete");
		}
		Set<String> tapeEntries = new HashSet<String>();
		for (Document document : documents) {
			tapeEntries.add(document.get("tapeEntry"));
		}
		assertEquals(4, documents.size());
		assertEquals(new HashSet<String>(Arrays.asList("0", "2")), tapeEntries);
	}
}
