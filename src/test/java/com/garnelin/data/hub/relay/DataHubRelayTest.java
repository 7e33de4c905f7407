/*
 * Starts an all-in-one instance, then a relay instance built from the shipped
 * Configuration.relay.properties and pointed at the first one, and creates an organization on the
 * main instance whose token the tests send with. The main instance starts first because the
 * relay's settings need its host and port. Lines go to the relay through DataHubClient. The tests
 * then check the relay's disk tape folder, the main instance's shards through ShardContents, and
 * its queue list. An unknown token is refused, and no token puts the lines into the default
 * organization.
 */
package com.garnelin.data.hub.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.server.ShardContents;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A relay instance with the shipped Configuration.relay.properties, pointed at an all-in-one instance: what is posted to
 * the relay's hub is queued on its tape and forwarded to the main hub, which indexes it.
 */
public class DataHubRelayTest {

	/**
	 * One HTTP client, shared by every test, for the requests sent to the relay.
	 */
	private static CloseableHttpClient client = HttpClients.createDefault();
	private static TestServer main;
	private static TestServer relay;
	private static String orgId;

	@BeforeClass
	public static void start() throws Exception {
		main = new TestServer().start();
		// the shipped relay settings, on the test's own port and folders
		String relaySettings = IOUtils.toString(DataHubRelayTest.class.getResourceAsStream("/Configuration.relay.properties"), StandardCharsets.UTF_8)
				.replaceAll("(?m)^(httpPort|baseFolder|diskTapePath)=.*$", "").replace("localhost:8080", main.getHostAndPort());
		// Its settings have each httpPort, baseFolder and diskTapePath line blanked, since (?m)
		// lets ^ and $ match at every line, so the TestServer's own values apply, and each
		// localhost:8080 is replaced by the main instance's address. Readiness is checked on the
		// hub's addData URI.
		relay = new TestServer(relaySettings).setReadyCheckUri("/datahub?action=addData").start();
		// Creates the non-anonymous organization "Relayed" on the main instance and keeps the id
		// found at organizationJson.id.
		orgId = JsonParser.parseString(TestUtils.doPOST("json=" + URLEncoder.encode("{\"name\":\"Relayed\",\"anonymous\":false}", "UTF-8"),
				"/usernode?action=createOrganization", main.getHostAndPort())).getAsJsonObject().getAsJsonObject("organizationJson")
				.get("id").getAsString();
	}

	@AfterClass
	public static void stop() throws Exception {
		relay.stop();
		main.stop();
	}

	/**
	 * Builds a request of count lines, each stamped with the current time, and appends each line's
	 * content to sent so the test can compare it with what gets indexed.
	 */
	private static AddDataJsonHubRequest lines(String prefix, int count, List<String> sent) {
		AddDataJsonHubRequest request = new AddDataJsonHubRequest();
		for (int n = 0; n < count; n++) {
			DataJson line = new DataJson();
			line.setContent(prefix + " line " + n + " relayed to the main hub");
			line.setTimeInMillis(System.currentTimeMillis());
			request.getDataList().add(line);
			sent.add(line.getContent());
		}
		return request;
	}

	@Test
	public void linesSentToTheRelayAreQueuedOnItsTapeAndIndexedByTheMainHub() throws Exception {
		List<String> sent = new ArrayList<String>();
		// Two requests of three lines each; dataAdded is expected to be 1 for each request, not 3.
		for (int n = 0; n < 2; n++) {
			AddDataJsonHubResponse response = DataHubClient.sendDataToHub(lines("batch" + n, 3, sent), relay.getHostAndPort(),
					EncryptUtil.getAuthToken(orgId), "relayed", "src1", client, "TEST", false, false);
			assertFalse(response.getErrorMessage(), response.isError());
			assertEquals(1, response.getDataAdded());
		}
		// The relay keeps what it queued under its base folder, in
		// DiskTape/tapeRelayMainDisk/known/<organization id>/<collection>.
		assertTrue(new File(relay.getBaseFolder(), "DiskTape/tapeRelayMainDisk/known/" + orgId + "/relayed").isDirectory());
		// Compared as sets, so the order in which the six lines arrive does not matter.
		assertEquals(new HashSet<String>(sent), new HashSet<String>(ShardContents.waitFor(main, "relayed", 6)));
		assertTrue(TestUtils.doPOST("organizationId=" + orgId, "/datahub?action=getQueues", main.getHostAndPort()).contains("/maindisk/known/" + orgId + "/relayed"));
	}

	@Test
	public void aTokenWithoutAnOrganizationIsRefusedAndNoTokenMeansTheDefaultOne() throws Exception {
		List<String> sent = new ArrayList<String>();
		AddDataJsonHubResponse refused = DataHubClient.sendDataToHub(lines("refused", 1, sent), relay.getHostAndPort(), "madeUpToken",
				"relay refused", "src1", client, "TEST", false, false);
		assertTrue(refused.isError());
		assertEquals("organizationIdCouldNotBeIdentified", refused.getErrorMessage());
		// A bare addData post with an empty json field is answered with an error too.
		assertTrue(new Gson().fromJson(TestUtils.doPOST("json={}", "/datahub?action=addData", relay.getHostAndPort()), AddDataJsonHubResponse.class).isError());

		sent.clear();
		// With a null token the lines go into the default organization; the collection "relay
		// default" shows up as the queue relay_default.
		assertFalse(DataHubClient.sendDataToHub(lines("tokenless", 2, sent), relay.getHostAndPort(), null, "relay default", "src1", client,
				"TEST", false, false).isError());
		assertEquals(new HashSet<String>(sent), new HashSet<String>(ShardContents.waitFor(main, "relay default", 2)));
		assertTrue(TestUtils.doPOST("organizationId=defaultOrganization", "/datahub?action=getQueues", main.getHostAndPort())
				.contains("/maindisk/known/defaultOrganization/relay_default"));
	}
}
