/*
 * Tests the data hub's HTTP actions against a TestServer whose default auth token is made for
 * defaultOrganization. One organisation is created in setup, and its id orgId backs the tokens,
 * tape ids and queue lists of most tests. Lines are sent with DataHubClient.sendDataToHub. The
 * tests then check the tape folders under the server's base folder, the queue list from getQueues,
 * reads through getDataFromMainHub, read head and health check operations, pausing after a
 * collection state change, the cached organisation copy, and queue deletion. Each test uses its
 * own collection name, so each writes to its own tape.
 */
package com.garnelin.data.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.change.DataChangeNotificationRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.hub.handler.json.GetDataJsonMainHubResponse;
import com.garnelin.data.hub.handler.json.GetQueuesJsonResponse;
import com.garnelin.data.hub.handler.json.PauseOperation;
import com.garnelin.data.hub.handler.json.QueuedDataJson;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.hub.handler.json.SendTestDataResponse;
import com.garnelin.data.hub.handler.json.TapeStateJson;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.user.Organization;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data hub of the all-in-one instance, without ingest threads so that what addData queues stays on the tape.
 */
public class DataHubTest {

	private static Gson gson = new Gson();
	/**
	 * One default HTTP client shared by every DataHubClient call.
	 */
	private static CloseableHttpClient client = HttpClients.createDefault();
	private static TestServer server;
	/**
	 * The id of the organisation created in start; most tests use it for tokens, tape ids and
	 * queue lists.
	 */
	private static String orgId;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer("dataInjestNode=false\ndefaultAuthToken=" + EncryptUtil.getAuthToken("defaultOrganization") + "\n").start();
		orgId = JsonParser.parseString(post("/usernode?action=createOrganization", "json", "{\"name\":\"Shrimp Farm\",\"anonymous\":false}"))
				.getAsJsonObject().getAsJsonObject("organizationJson").get("id").getAsString();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Builds a form body from name, value pairs, URL-encoding only the values and ending every
	 * pair with '&'. For example, ("json", "{}") gives "json=%7B%7D&".
	 */
	static String post(String uri, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int n = 0; n < params.length; n += 2) {
			body.append(params[n]).append('=').append(URLEncoder.encode(params[n + 1], "UTF-8")).append('&');
		}
		return TestUtils.doPOST(body.toString(), uri, server.getHostAndPort());
	}

	/**
	 * Builds one request holding count lines, each with prefix, its index and the time at which it
	 * was built.
	 */
	static AddDataJsonHubRequest lines(String prefix, int count) {
		AddDataJsonHubRequest request = new AddDataJsonHubRequest();
		for (int n = 0; n < count; n++) {
			DataJson line = new DataJson();
			line.setContent(prefix + " line " + n + " of a long enough log entry for gzip to be used on it");
			line.setTimeInMillis(System.currentTimeMillis());
			request.getDataList().add(line);
		}
		return request;
	}

	/**
	 * Every send uses data source src1 and "TEST". encrypt and gzip choose the payload encoding,
	 * which the tape later reports in each entry's metadata.
	 */
	private AddDataJsonHubResponse send(String token, String collection, AddDataJsonHubRequest request, boolean encrypt, boolean gzip) {
		return DataHubClient.sendDataToHub(request, server.getHostAndPort(), token, collection, "src1", client, "TEST", encrypt, gzip);
	}

	/**
	 * Computes the expected tape id from disk maindisk, the normalised collection name and orgId;
	 * the tests match it against the DiskTape folder names and the queue ids.
	 */
	private String tapeId(String collection) {
		return DataHubQueueManager.getTapeId("maindisk", DataHubUtil.getNormalizedDataCollectionName(collection), orgId, false);
	}

	/**
	 * With a queueId it reads that tape; with null it reads the way the ingest does, which is how
	 * readAllTapes uses it.
	 */
	private GetDataJsonMainHubResponse getData(String queueId) throws Exception {
		return DataHubClient.getDataFromMainHub(10, queueId, server.getHostAndPort(), client, true);
	}

	private List<String> queueIds(String organizationId) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (TapeStateJson tape : gson.fromJson(post("/datahub?action=getQueues", "organizationId", organizationId), GetQueuesJsonResponse.class).getTapeStates()) {
			ids.add(tape.getQueueId());
		}
		return ids;
	}

	@Test
	public void addDataQueuesOnTheTapeAndCreatesTheCollection() throws Exception {
		// getDataAdded is 1 for one request of three lines, so it counts the request rather than
		// its lines.
		AddDataJsonHubResponse response = send(EncryptUtil.getAuthToken(orgId), "hub new", lines("new", 3), false, false);
		assertFalse(response.getErrorMessage(), response.isError());
		assertEquals(1, response.getDataAdded());
		// A tape's folder is "DiskTape" followed by the tape id, under the server's base folder.
		assertTrue(new File(server.getBaseFolder(), "DiskTape" + tapeId("hub new")).isDirectory());
		List<String> names = new ArrayList<String>();
		for (SearchIndexJson index : gson.fromJson(post("/usernode?action=getOrganization&organizationId=" + orgId, "json", ""),
				UserNodeGetOrganizationResponseJson.class).getOrganizationJson().getSearchIndexList()) {
			names.add(index.getName());
		}
		// Sending to a collection name the organisation lacks creates that collection in it.
		assertTrue(names.toString(), names.contains("hub new"));
		// without a collection name the lines go to the default data collection
		assertEquals(1, send(EncryptUtil.getAuthToken(orgId), null, lines("default", 1), false, false).getDataAdded());
		assertTrue(new File(server.getBaseFolder(), "DiskTape" + tapeId("Default Data Collection")).isDirectory());
	}

	@Test
	public void tokensNotMadeForAnOrganizationAreRefused() throws Exception {
		// Both a token that is not an auth token and a well-formed token of an unknown
		// organisation fail with authenticationFailure and add nothing.
		for (String token : new String[] { "madeUpToken", EncryptUtil.getAuthToken("noSuchOrganization") }) {
			AddDataJsonHubResponse response = send(token, "hub refused", lines("refused", 1), false, false);
			assertTrue(response.isError());
			assertEquals("authenticationFailure", response.getErrorMessage());
			assertEquals(0, response.getDataAdded());
		}
		// A refused send leaves no tape for its collection.
		assertFalse(queueIds(orgId).contains(tapeId("hub refused")));
		// A request body with no token is refused as well.
		assertTrue(gson.fromJson(post("/datahub?action=addData", "json", "{}"), AddDataJsonHubResponse.class).isError());
	}

	@Test
	public void gzippedAndEncryptedPayloadsReadBackTheSameAndTapeOperationsSteerTheReadHead() throws Exception {
		String token = EncryptUtil.getAuthToken(orgId);
		String tapeId = tapeId("hub ops");
		// sent keeps each request's JSON as it was before sending, for comparison with what is
		// read back.
		String[] sent = new String[4];
		for (int n = 0; n < 4; n++) {
			AddDataJsonHubRequest request = lines("ops" + n, 4);
			sent[n] = gson.toJson(request);
			// n % 2 == 1 encrypts entries 1 and 3, and n >= 2 gzips entries 2 and 3.
			assertFalse(send(token, "hub ops", request, n % 2 == 1, n >= 2).isError());
		}
		// entries 0..3: plain, RC4, gzip, RC4 and gzip; read back from entry 1 and decoded the way the ingest does
		String host = server.getHostAndPort();
		// Moving the read head to entry 1 makes the next read return entries 1, 2 and 3 and skip
		// entry 0.
		DataHubClient.setReadHeadPosition(0, 1, tapeId, host, client);
		List<QueuedDataJson> read = getData(tapeId).getDataList();
		assertEquals(3, read.size());
		for (QueuedDataJson entry : read) {
			RequestMetaDataJson meta = entry.getMetaDataJson();
			// The entry number can index sent because this tape is new and holds only these four
			// entries.
			int n = (int) entry.getTapeEntryNumber();
			assertEquals(n % 2 == 1, meta.isEncrypted());
			assertEquals(n >= 2, meta.isGzipped());
			// RC4 is undone first and gunzip second, so for entry 3 the decrypted text is the
			// gzipped JSON.
			String json = meta.isEncrypted() ? EncryptUtil.decrypt(entry.getDataJson(), "RC4") : entry.getDataJson();
			assertEquals(sent[n], meta.isGzipped() ? IndexUtil.gUnzipString(json) : json);
		}
		// The read moved the head past entry 3, so a second read finds nothing.
		assertTrue(getData(tapeId).getDataList().isEmpty());

		// the ingest's reads (no queueId) wait for the health check, and stop while paused for a delete
		DataHubClient.setReadHeadPosition(0, 3, tapeId, host, client);
		// The first start of a health check reports none in progress, and the second sees the
		// first one; the tape is then paused for a delete read.
		assertFalse(DataHubClient.setStateStartHealthCheck(tapeId, host, client).isHealthCheckAlreadyInProgress());
		assertTrue(DataHubClient.setStateStartHealthCheck(tapeId, host, client).isHealthCheckAlreadyInProgress());
		assertTrue(DataHubClient.pauseOperation(tapeId, host, client, PauseOperation.PAUSE_FOR_DELETE_READ).getHealthState().isPausedReadForDelete());
		assertFalse(DataHubClient.setStateStartHealthCheckComplete(tapeId, host, client, false).isError());
		// While paused for the delete, the ingest reads get nothing from this tape, even after the
		// health check is reported complete.
		assertTrue(readAllTapes(tapeId).isEmpty());
		DataHubClient.pauseOperation(tapeId, host, client, PauseOperation.UNPAUSE_FOR_DELETE_READ);
		List<QueuedDataJson> afterHealthCheck = readAllTapes(tapeId);
		assertEquals(1, afterHealthCheck.size());
		// Once unpaused, only entry 3 comes back, where the head was set before the health check.
		assertEquals(3, afterHealthCheck.get(0).getTapeEntryNumber());
	}

	// the ingest's form of getData serves the live tapes in turn
	private List<QueuedDataJson> readAllTapes(String tapeId) throws Exception {
		// Ten ingest-style reads, keeping only the responses for tapeId; other tests' tapes can be
		// served in between, which is why several rounds are made.
		List<QueuedDataJson> read = new ArrayList<QueuedDataJson>();
		for (int n = 0; n < 10; n++) {
			GetDataJsonMainHubResponse response = getData(null);
			if (tapeId.equals(response.getTapeId())) {
				read.addAll(response.getDataList());
			}
		}
		return read;
	}

	@Test
	public void queuesAreListedPausedByANotifiedChangeAndDeleted() throws Exception {
		String token = EncryptUtil.getAuthToken(orgId);
		assertFalse(send(token, "hub queue", lines("queue", 2), false, false).isError());
		String tapeId = tapeId("hub queue");
		assertTrue(queueIds(orgId).contains(tapeId));
		// An organisation id with no tapes gives an empty list.
		assertTrue(queueIds("1").isEmpty());

		// the user node notifies the hub (notifyDataChange) when a collection is paused
		UserNodeGetOrganizationResponseJson org = gson.fromJson(post("/usernode?action=getOrganization&organizationId=" + orgId, "json", ""),
				UserNodeGetOrganizationResponseJson.class);
		String collectionId = DataHubUtil.getSeachIndexJson(org.getOrganizationJson(), "hub queue").getId();
		// The state change goes through the user node, which notifies the hub, so the hub sees it
		// only after some delay.
		post("/usernode?action=dataCollectionOperation", "json", "{\"dataCollectionId\":\"" + collectionId + "\",\"organizationId\":\""
				+ orgId + "\",\"dataCollectionState\":2}");
		AddDataJsonHubResponse response = null;
		// Resends one line every 100 ms, up to 50 times, until a response reports collection state
		// 2; in that state nothing is added.
		for (int n = 0; n < 50 && (response == null || response.getDataCollectionState() != 2); n++) {
			Thread.sleep(100);
			response = send(token, "hub queue", lines("paused", 1), false, false);
		}
		assertEquals(2, response.getDataCollectionState());
		assertEquals(0, response.getDataAdded());

		// a changed organisation reaches the tape's cached copy
		org.getOrganizationJson().setName("Prawn Farm");
		// Sends a notifyDataChange carrying the organisation renamed in this copy; the hub's
		// cached copy should then take the new name.
		DataChangeNotificationRequest change = new DataChangeNotificationRequest();
		change.setOrganizationId(orgId);
		change.setChangedDataType(Organization.PERSISTANCE_TYPE);
		change.setChangedOrganizationJson(org.getOrganizationJson());
		post("/datahub?action=notifyDataChange", "json", gson.toJson(change));
		// bean starts empty so the loop runs at least once; the admin bean DATAHUBSTATE/ followed
		// by the tape id is polled until it shows the new name.
		String bean = "";
		for (int n = 0; n < 50 && !bean.contains("Prawn Farm"); n++) {
			Thread.sleep(100);
			bean = post("/admin/config?action=getBean", "json", "{\"beanId\":\"DATAHUBSTATE/" + tapeId + "\"}");
		}
		assertTrue(bean, bean.contains("\"organizationName\":\"Prawn Farm\""));

		// deleteQueue removes both the queue from the getQueues list and the tape folder on disk.
		DataHubClient.deleteQueue(tapeId, token, "hub queue", server.getHostAndPort(), client);
		assertFalse(queueIds(orgId).contains(tapeId));
		assertFalse(new File(server.getBaseFolder(), "DiskTape" + tapeId).exists());
	}

	@Test
	public void testDataIsSentWithTheDefaultToken() throws Exception {
		// sendDataTest adds one entry under the default token, which lands in the
		// defaultOrganization queue checked below.
		SendTestDataResponse response = gson.fromJson(post("/datahub?action=sendDataTest"), SendTestDataResponse.class);
		assertFalse(response.getErrorMessage(), response.isError());
		assertEquals(1, response.getDataAdded());
		assertTrue(queueIds("defaultOrganization").contains("/maindisk/known/defaultOrganization/Test_GarneLin_Agent_Data_Collection"));
	}
}
