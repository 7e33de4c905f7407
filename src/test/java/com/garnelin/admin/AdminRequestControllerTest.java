/*
 * Starts one TestServer for the class, makes a registered user super administrator of an Admins
 * organization, logs it in on its own client and sends two data batches for a second organization.
 * Each test calls /admin/controller actions through that client and checks the JSON replies,
 * stored items and files in the base folder. Server, admin client, host prefix and orgId are
 * static and shared, so whatever one test creates stays for the others, and JUnit fixes no order
 * between tests.
 */
package com.garnelin.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.server.TestServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of /admin/controller, for a super administrator made as the README says, on one server.
 */
public class AdminRequestControllerTest {

	private static TestServer server;
	private static CloseableHttpClient admin;
	/**
	 * Prefix of every admin tree node id: host_ followed by the server's host and port, so the
	 * base folder's ObjectDB child is host_<host:port>/ObjectDB.
	 */
	private static String host;
	/**
	 * Owner of the sent data; its auth token signs addData, and later tests find its collection
	 * and tape through it.
	 */
	private static String orgId;

	@BeforeClass
	public static void startServerSignInSuperAdminAndSendData() throws Exception {
		// Newline-separated settings; the performance monitor must be on for the PERFORMANCE bean
		// to hold the entries the bean test asserts.
		server = new TestServer("enablePerformanceMonitor=true\nsetupDefaultIndex=false\n").start();
		host = "host_" + server.getHostAndPort();
		// Client with no login session, used for every setup call.
		CloseableHttpClient client = HttpClients.createDefault();
		String adminOrgId = json(post(client, "/usernode?action=createOrganization", "json", "{\"name\":\"Admins\",\"anonymous\":false}"))
				.getAsJsonObject("organizationJson").get("id").getAsString();
		String userId = json(post(client, "/usernode?action=userNodeRegister", "json", "{\"login\":\"root@shrimp\",\"password\":\"pinkprawn1\"}"))
				.get("id").getAsString();
		// Grants the superAdmin permission to the registered user inside the Admins organization
		// before that user logs in below.
		post(client, "/usernode?action=userNodeCreateUser", "json", "{\"organizationId\":\"" + adminOrgId
				+ "\",\"anonymous\":false,\"login\":\"root@shrimp\",\"userId\":\"" + userId + "\",\"permissions\":{\"superAdmin\":true}}");
		// A second client keeps the session cookie from login2, since the default Apache client
		// stores cookies, so every admin() call runs as the super administrator.
		admin = HttpClients.createDefault();
		post(admin, "/user?action=login2", "login", "root@shrimp", "password", "pinkprawn1");

		// two batches, as DataHubClient.sendDataToHub sends them: tape entries 0 (5 lines) and 1 (3 lines)
		orgId = json(post(client, "/usernode?action=createOrganization", "json", "{\"name\":\"Shrimp Farm\",\"anonymous\":false}"))
				.getAsJsonObject("organizationJson").get("id").getAsString();
		// Five plus three lines give the 8 queued and indexed entries that later tests expect.
		sendData(client, "pond", 5);
		sendData(client, "reef", 3);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static void sendData(CloseableHttpClient client, String word, int lines) throws Exception {
		StringBuilder dataList = new StringBuilder();
		for (int i = 0; i < lines; i++) {
			dataList.append(i == 0 ? "" : ",").append("{\"content\":\"").append(word).append(" shrimp ").append(i)
					.append("\",\"timeInMillis\":").append(System.currentTimeMillis() + i).append(",\"dataSourceLineNumber\":").append(i).append("}");
		}
		String metaData = "{\"authToken\":\"" + EncryptUtil.getAuthToken(orgId) + "\",\"dataCollectionName\":\"pondlog\",\"dataEntryCount\":" + lines
				+ ",\"dataSourceName\":\"pond.log\"}";
		String response = post(client, "/datahub?action=addData", "json", "{\"dataList\":[" + dataList + "]}", "metaDataJson", metaData);
		assertFalse(response, json(response).get("error").getAsBoolean());
	}

	/**
	 * Takes alternating names and values, so post(c, uri, "id", "#") sends id=#; a repeated name
	 * keeps its last value in the map. The given client's cookies go with the request, which is
	 * what separates admin calls from anonymous ones.
	 */
	private static String post(CloseableHttpClient client, String uri, String... paramsAndValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < paramsAndValues.length; i += 2) {
			params.put(paramsAndValues[i], paramsAndValues[i + 1]);
		}
		return IndexUtil.doPOST(params, uri, server.getHostAndPort(), client);
	}

	private static String admin(String action, String... paramsAndValues) throws Exception {
		return post(admin, "/admin/controller?action=" + action, paramsAndValues);
	}

	/**
	 * Expects a JSON object; tests compare empty replies as plain strings instead of passing them
	 * here.
	 */
	private static JsonObject json(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	/**
	 * Joins the ids of node's children, each followed by a space: children a and b give "a b ".
	 * The trailing space lets contains(id + " ") match a whole id rather than a longer id starting
	 * with it.
	 */
	private static String childIds(JsonObject node) {
		StringBuilder ids = new StringBuilder();
		for (JsonElement child : node.getAsJsonArray("children")) {
			ids.append(child.getAsJsonObject().get("id").getAsString()).append(' ');
		}
		return ids.toString();
	}

	/**
	 * Returns the item member of a getStorableItemJson reply, or null when the reply has none, as
	 * with {} for a deleted item.
	 */
	private static JsonObject item(String id) throws Exception {
		return json(admin("getStorableItemJson", "id", id)).getAsJsonObject("item");
	}

	@Test
	public void browseShowsTheHostsBaseFolderLinksBeansAndDataHub() throws Exception {
		assertEquals(host + " ", childIds(json(admin("browseConfig", "id", "#"))));

		JsonObject hostNode = json(admin("browseConfig", "id", host));
		// The host's four children come in this order: base folder, Links, Beans and DATAHUBSTATE;
		// indexes 0 and 2 below rely on it.
		assertEquals(host + "/ " + host + "/Links " + host + "/Beans " + host + "/DATAHUBSTATE ", childIds(hostNode));
		JsonArray children = hostNode.getAsJsonArray("children");
		assertTrue(childIds(children.get(0).getAsJsonObject()).contains(host + "/ObjectDB "));
		assertTrue(childIds(children.get(2).getAsJsonObject()).contains(host + "/CONFIGURATION "));

		assertTrue(childIds(json(admin("browseConfig", "id", host + "/ObjectDB"))).contains(host + "/ObjectDB/organization "));
		// A path that climbs out with .. gets an empty reply, not a JSON error.
		assertEquals("", admin("browseConfig", "id", host + "/../etc"));
	}

	@Test
	public void anOrganizationIsReadChangedAndDeletedButUserNodeInfoIsNotChanged() throws Exception {
		String id = json(post(admin, "/usernode?action=createOrganization", "json", "{\"name\":\"Krill Farm\",\"anonymous\":false}"))
				.getAsJsonObject("organizationJson").get("id").getAsString();
		String nodeId = host + "/ObjectDB/organization/" + id;
		JsonObject organization = item(nodeId);
		assertEquals("Krill Farm", organization.get("name").getAsString());

		organization.addProperty("name", "Prawn Farm");
		// A successful update answers with the id alone and no error member.
		assertEquals("{\"id\":\"" + nodeId + "\"}", admin("updateStorableItem", "id", nodeId, "json", organization.toString()));
		assertEquals("Prawn Farm", item(nodeId).get("name").getAsString());
		// The user node's own getOrganization returns the new name too, so the admin edit reaches
		// it.
		assertEquals("Prawn Farm", json(post(admin, "/usernode?action=getOrganization&organizationId=" + id, "json", ""))
				.getAsJsonObject("organizationJson").get("name").getAsString());

		admin("deleteStorableItem", "id", nodeId);
		assertEquals("{}", admin("getStorableItemJson", "id", nodeId));

		String holderId = host + "/ObjectDB/userNodeInfoNamespace/userNodeInfoHolder/userNodeInfo1";
		// The holder's current JSON is sent back unchanged, so the refusal comes from the item
		// itself, not from its content.
		assertEquals("Modifications to UserNodeInfoHolder not allowed.",
				json(admin("updateStorableItem", "id", holderId, "json", item(holderId).toString())).get("error").getAsString());
	}

	@Test
	public void aFolderIsBackedUpDeletedAndRestoredButProtectedAndOutsidePathsAreRefused() throws Exception {
		File file = new File(server.getBaseFolder(), "notes/a.txt");
		FileUtils.writeStringToFile(file, "pink", StandardCharsets.UTF_8);

		// dest contains Backup/; restorePath is given host/ plus the part of dest from Backup/ on,
		// so .../Backup/x becomes host/Backup/x.
		String dest = json(admin("backupPath", "id", host + "/notes")).get("dest").getAsString();
		assertFalse(json(admin("deletePath", "id", host + "/notes")).has("error"));
		assertFalse(file.exists());
		assertFalse(json(admin("restorePath", "id", host + "/" + dest.substring(dest.indexOf("Backup/")))).has("error"));
		assertEquals("pink", FileUtils.readFileToString(file, StandardCharsets.UTF_8));

		// Deleting ObjectDB, its userNodeInfoNamespace, the DiskTape folder or a path that climbs
		// above the base folder is refused with a message naming the path after the host prefix,
		// and the DiskTape folder is still there afterwards.
		assertEquals("Deleting ObjectDB not allowed.", json(admin("deletePath", "id", host + "/ObjectDB")).get("error").getAsString());
		assertEquals("Deleting ObjectDB/userNodeInfoNamespace not allowed.",
				json(admin("deletePath", "id", host + "/ObjectDB/userNodeInfoNamespace")).get("error").getAsString());
		assertEquals("Deleting DiskTape not allowed.", json(admin("deletePath", "id", host + "/DiskTape")).get("error").getAsString());
		assertTrue(new File(server.getBaseFolder(), "DiskTape").isDirectory());
		assertEquals("Deleting notes/../../x not allowed.", json(admin("deletePath", "id", host + "/notes/../../x")).get("error").getAsString());
		// Backup and restore refuse paths with .. as Invalid Path instead.
		assertEquals("Invalid Path", json(admin("backupPath", "id", host + "/../x")).get("error").getAsString());
		assertEquals("Invalid Path", json(admin("restorePath", "id", host + "/Backup/../../x")).get("error").getAsString());
	}

	@Test
	public void beansShowConfigurationCachePerformanceTapeAndSensor() throws Exception {
		JsonObject configuration = json(admin("getBean", "id", host + "/CONFIGURATION")).getAsJsonObject("beanInfo");
		assertEquals(server.getBaseFolder().getAbsolutePath(), configuration.getAsJsonObject("bean").get("baseFolder").getAsString());

		JsonObject cache = json(admin("getBean", "id", host + "/CACHENAME:DiskPersistanceManagerCache")).getAsJsonObject("beanInfo");
		assertEquals("DiskPersistanceManagerCache", cache.getAsJsonObject("bean").get("name").getAsString());

		assertTrue(json(admin("getBean", "id", host + "/PERFORMANCE")).getAsJsonObject("beanInfo").getAsJsonArray("bean").size() > 0);

		// The tape node id is read from the first DATAHUBSTATE child rather than built; its bean
		// belongs to orgId and counts 5 + 3 = 8 queued entries.
		String tapeNodeId = json(admin("browseConfig", "id", host + "/DATAHUBSTATE")).getAsJsonArray("children").get(0)
				.getAsJsonObject().get("id").getAsString();
		JsonObject tape = json(admin("getBean", "id", tapeNodeId)).getAsJsonObject("beanInfo").getAsJsonObject("bean");
		assertEquals(orgId, tape.get("organizationId").getAsString());
		assertEquals(8, tape.get("totalLogEntriesQueued").getAsInt());

		// Host child 2 is Beans, and its child 2 is expected to list the sensors, named
		// SENSOR:<name>.
		assertTrue(childIds(json(admin("browseConfig", "id", host)).getAsJsonArray("children").get(2).getAsJsonObject()
				.getAsJsonArray("children").get(2).getAsJsonObject()).contains(host + "/SENSOR:logEntriesQeueudSensor "));
		JsonObject sensor = json(admin("getBean", "id", host + "/SENSOR:logEntriesQeueudSensor")).getAsJsonObject("beanInfo");
		assertEquals("logEntriesQeueudSensor", sensor.getAsJsonObject("bean").getAsJsonObject("sensor").get("name").getAsString());
	}

	@Test
	public void tapeEntriesOfACollectionAreDeletedFromItsShard() throws Exception {
		// The organization's first collection is the one addData created; its indexNameSpace and
		// id give the node listing its shards.
		JsonObject collection = json(post(admin, "/usernode?action=getOrganization&organizationId=" + orgId, "json", ""))
				.getAsJsonObject("organizationJson").getAsJsonArray("searchIndexList").get(0).getAsJsonObject();
		String collectionId = collection.get("id").getAsString();
		String shardsNodeId = host + "/ObjectDB" + collection.get("indexNameSpace").getAsString() + "/shards_" + collectionId + "/shard";
		String shardNodeId = null;
		// Indexing trails the addData calls, so the loop polls every 500 ms for up to 60 s until a
		// shard exists and holds all 8 entries.
		long deadline = System.currentTimeMillis() + 60000;
		while ((shardNodeId == null || item(shardNodeId).get("entries").getAsInt() < 8) && System.currentTimeMillis() < deadline) {
			Thread.sleep(500);
			String shards = admin("browseConfig", "id", shardsNodeId);
			// Before any shard exists the browse reply may be empty or have no children array.
			if (!shards.isEmpty() && json(shards).get("children").isJsonArray()) {
				// Trimming the single id "x " gives "x"; this takes the collection to have one
				// shard.
				shardNodeId = childIds(json(shards)).trim();
			}
		}
		assertEquals(8, item(shardNodeId).get("entries").getAsInt());

		// the end of the range is exclusive: tape entry 0 only
		admin("deleteTapeEntriesFromDC", "json", "{\"organizationId\":\"" + orgId + "\",\"dataCollectionId\":\"" + collectionId
				+ "\",\"tapeStartNumber\":0,\"tapeEndNumber\":1}");
		deadline = System.currentTimeMillis() + 20000;
		// The deletion also completes later, so the shard is polled for up to 20 s until the 3
		// reef entries alone remain.
		while (item(shardNodeId).get("entries").getAsInt() != 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(500);
		}
		JsonObject shard = item(shardNodeId);
		assertEquals(3, shard.get("entries").getAsInt());
		// With tape entry 0 gone, the lowest tape entry left in the shard is 1.
		assertEquals(1, shard.get("tapeEntryNumberMin").getAsInt());
	}

	@Test
	public void aUserWhoIsNotSuperAdminGetsNothing() throws Exception {
		CloseableHttpClient anonymous = HttpClients.createDefault();
		assertEquals("", post(anonymous, "/admin/controller?action=browseConfig", "id", "#"));
		assertEquals("", post(anonymous, "/admin/controller?action=getBean", "id", host + "/CONFIGURATION"));
		assertEquals("", post(anonymous, "/admin/controller?action=deletePath", "id", host + "/ObjectDB/organization"));
		assertTrue(new File(server.getBaseFolder(), "ObjectDB/organization").exists());
	}
}
