/*
 * Exercises the /usernode actions against one shared TestServer started with
 * setupDefaultIndex=false. Helpers build URL-encoded form posts: call puts the action in the query
 * and the JSON in the "json" field, and operation sends the action, organisation id, operation and
 * JSON all as form fields. Each test creates organisations with ids of its own, so the shared
 * server state doesn't collide between tests. Results are read back through getOrganization and
 * userNodeGetUser. The tests cover users, registration and sign-in, data collections and their
 * limit, extracted fields, dashboards, alerts, search history, tokens, plans and parser classes.
 */
package com.garnelin.http.user.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.user.Organization;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.http.user.node.json.UserNodeGetParserClassesResponseJson;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The /usernode actions, posted the way UserNodeServiceClient and DashboardManagerClient post them;
 * each test works in an organisation of its own.
 */
public class UserNodeServiceTest {

	private static TestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server keeps running for the whole class, so everything created in one test stays
		// there for the others.
		server = new TestServer("setupDefaultIndex=false\n").start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	// form fields given as name, value, name, value ...
	private static JsonObject post(String uri, String... fields) throws Exception {
		// The first pair gets no '&' in front; only values are URL-encoded, e.g.
		// ("userIds","[\"a\"]") gives userIds=%5B%22a%22%5D, and an odd count throws on the last
		// name.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		// The reply must be a JSON object, or getAsJsonObject throws.
		return JsonParser.parseString(TestUtils.doPOST(form.toString(), uri, server.getHostAndPort())).getAsJsonObject();
	}

	private static JsonObject call(String action, String json) throws Exception {
		return post("/usernode?action=" + action, "json", json);
	}

	// UserNodeServiceClient.postData: dashboards and alerts
	private static JsonObject operation(String action, String organizationId, String operation, String json) throws Exception {
		// Unlike call, the action travels as a form field, not in the query string.
		return post("/usernode", "json", json, "organizationId", organizationId, "operation", operation, "action", action);
	}

	private static void organization(String id, String userId) throws Exception {
		// The organisation's name and id are both set to id; a non-null userId also creates a
		// non-anonymous user in it, while null skips that step.
		call("createOrganization", "{\"name\":\"" + id + "\",\"id\":\"" + id + "\",\"anonymous\":false}");
		if (userId != null) {
			call("userNodeCreateUser", "{\"organizationId\":\"" + id + "\",\"anonymous\":false,\"userId\":\"" + userId + "\"}");
		}
	}

	private static JsonObject organizationJson(String id) throws Exception {
		return post("/usernode?action=getOrganization&organizationId=" + id, "json", "").getAsJsonObject("organizationJson");
	}

	private static JsonObject firstCollection(String organizationId) throws Exception {
		// The tests that use this create a single collection in the organisation, so the first
		// entry is that collection.
		return organizationJson(organizationId).getAsJsonArray("searchIndexList").get(0).getAsJsonObject();
	}

	private static String collection(String organizationId, String name) throws Exception {
		// Returns the id of the new collection, or of an existing collection with the same name.
		return call("createDataCollection", "{\"name\":\"" + name + "\",\"organizationId\":\"" + organizationId + "\"}").get("dataCollectionId").getAsString();
	}

	private static JsonObject user(String id, boolean anonymous) throws Exception {
		JsonArray users = post("/usernode?action=userNodeGetUser&isAnonymous=" + anonymous, "userIds", "[\"" + id + "\"]").getAsJsonArray("userJsons");
		// Returns null when no user with that id is found, which the tests use to check that a
		// user was deleted.
		return users.size() == 0 ? null : users.get(0).getAsJsonObject();
	}

	private static String chartData(String organizationId, String name) throws Exception {
		return operation("dashboardOperation", organizationId, "createDashboardChartData", "{\"dashboardChartDataJson\":{\"name\":\"" + name + "\"}}")
				.get("dashBoardChartDataId").getAsString();
	}

	private static JsonObject chartDataJson(String organizationId, String id) throws Exception {
		return operation("dashboardOperation", organizationId, "getDashboardChartData", "{\"dashboardChartDataIds\":[\"" + id + "\"]}")
				.getAsJsonArray("dashboardChartDataList").get(0).getAsJsonObject();
	}

	@Test
	public void usersAreCreatedReadUpdatedAndDeleted() throws Exception {
		// The anonymous organisation and its user are read back with isAnonymous=true, and the
		// user carries anonymousUser true.
		call("createOrganization", "{\"name\":\"anonymous\",\"id\":\"anonymousOrg\",\"anonymous\":true}");
		String anonymousId = call("userNodeCreateUser", "{\"organizationId\":\"anonymousOrg\",\"anonymous\":true}")
				.getAsJsonObject("userJson").get("persistanceId").getAsString();
		assertTrue(user(anonymousId, true).get("anonymousUser").getAsBoolean());

		organization("userOrg", null);
		call("userNodeCreateUser", "{\"organizationId\":\"userOrg\",\"anonymous\":false,\"firstName\":\"Ann\",\"email\":\"ann@test.org\",\"userId\":\"ann\"}");
		// basicInfoUpdate true lets the name and email change; the user's id stays "ann".
		call("userNodeUpdateUser", "{\"userId\":\"ann\",\"anonymous\":false,\"basicInfoUpdate\":true,\"firstName\":\"Anne\",\"email\":\"anne@test.org\"}");
		assertEquals("anne@test.org", user("ann", false).get("email").getAsString());
		// The organisation lists the ids of its users, so the delete below has to remove the id
		// here as well.
		assertEquals("[\"ann\"]", organizationJson("userOrg").get("users").toString());

		post("/usernode?action=userNodeDeleteUser&isAnonymous=false", "userIds", "[\"ann\"]");
		assertEquals(null, user("ann", false));
		assertEquals("[]", organizationJson("userOrg").get("users").toString());
		// no user for an organisation that does not exist
		assertEquals("{\"error\":\"Error creating user.\"}", call("userNodeCreateUser", "{\"organizationId\":\"none\",\"login\":\"x\"}").toString());
	}

	@Test
	public void anUnknownActionIsABadRequest() throws Exception {
		// A bare HttpURLConnection makes it possible to read the status code; an unknown action on
		// /usernode gives 400.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server.getHostAndPort() + "/usernode?action=bogus").openConnection();
		connection.setRequestMethod("POST");
		assertEquals(400, connection.getResponseCode());
		connection.disconnect();
	}

	@Test
	public void registeredUsersSignInAndChangeTheirData() throws Exception {
		String id = call("userNodeRegister", "{\"login\":\"bob@test.org\",\"email\":\"bob@test.org\",\"password\":\"pw1\",\"firstName\":\"Bob\"}")
				.get("id").getAsString();
		// Authentication returns the same id that registration handed out.
		assertEquals(id, call("userNodeAuthenticate", "{\"login\":\"bob@test.org\",\"password\":\"pw1\"}").get("id").getAsString());
		// Updating by login changes the password and the first name but keeps the id.
		assertEquals(id, call("userRegistrationUpdate", "{\"login\":\"bob@test.org\",\"email\":\"bob@test.org\",\"password\":\"pw2\",\"firstName\":\"Robert\"}")
				.get("id").getAsString());
		JsonObject withLogin = post("/usernode?action=getUserWithLogin", "login", "bob@test.org");
		assertEquals("Robert", withLogin.get("firstName").getAsString());
		// getUserWithLogin returns the password as it was sent in the update.
		assertEquals("pw2", withLogin.get("password").getAsString());
		assertEquals(id, call("userNodeAuthenticate", "{\"login\":\"bob@test.org\",\"password\":\"pw2\"}").get("id").getAsString());
	}

	@Test
	public void aTakenLoginAWrongPasswordAndAnUnknownLoginAreRefused() throws Exception {
		call("userNodeRegister", "{\"login\":\"eve@test.org\",\"password\":\"pw\"}");
		// A second registration with a taken login is refused with emailExists.
		assertEquals("emailExists", call("userNodeRegister", "{\"login\":\"eve@test.org\",\"password\":\"other\"}").get("error").getAsString());
		assertEquals("passwordNoMatch", call("userNodeAuthenticate", "{\"login\":\"eve@test.org\",\"password\":\"wrong\"}").get("error").getAsString());
		assertEquals("emailNotPresent", call("userNodeAuthenticate", "{\"login\":\"nobody@test.org\",\"password\":\"pw\"}").get("error").getAsString());
		assertEquals("noUserPresent", call("userRegistrationUpdate", "{\"login\":\"nobody@test.org\"}").get("error").getAsString());
		// An unknown login is reported through loginExists false rather than an error code.
		assertFalse(post("/usernode?action=getUserWithLogin", "login", "nobody@test.org").get("loginExists").getAsBoolean());
	}

	@Test
	public void dataCollectionsArePausedGivenSourcesAndDeleted() throws Exception {
		organization("collectionOrg", "collectionUser");
		String id = collection("collectionOrg", "web");
		// The JSON prefix is left open, so each call appends its own fields and the closing brace.
		String request = "{\"dataCollectionId\":\"" + id + "\",\"organizationId\":\"collectionOrg\"";
		// A new collection is added to dataCollectionsAccessable of the user who belongs to the
		// organisation.
		assertEquals("[\"" + id + "\"]", user("collectionUser", false).getAsJsonObject("permissions").get("dataCollectionsAccessable").toString());

		// dataCollectionState sets the stored state directly, 2 first and then back to 1.
		call("dataCollectionOperation", request + ",\"dataCollectionState\":2}");
		assertEquals(2, firstCollection("collectionOrg").get("state").getAsInt());
		call("dataCollectionOperation", request + ",\"dataCollectionState\":1}");
		assertEquals(1, firstCollection("collectionOrg").get("state").getAsInt());

		String source = call("createIndexableDataSourceInfo", request + ",\"dataSourceInfoName\":\"access.log\",\"dataSourceInfoType\":\"file\"}")
				.getAsJsonObject("dataSourceInfoJson").get("id").getAsString();
		assertEquals(source, firstCollection("collectionOrg").getAsJsonArray("dataSourceInfoList").get(0).getAsJsonObject().get("id").getAsString());

		call("deleteDataCollection", request + "}");
		// Deleting the collection removes it from the organisation and from the user's
		// permissions.
		assertEquals(0, organizationJson("collectionOrg").getAsJsonArray("searchIndexList").size());
		assertEquals("[]", user("collectionUser", false).getAsJsonObject("permissions").get("dataCollectionsAccessable").toString());
	}

	@Test
	public void anOrganizationGetsNoMoreCollectionsThanItsLimit() throws Exception {
		organization("limitOrg", null);
		// Trace with a limit of 3: c0, c1 and c2 are created, and the fourth create is refused.
		int limit = organizationJson("limitOrg").get("maxSearchIndexesAllowed").getAsInt();
		String first = collection("limitOrg", "c0");
		// Starts at 1 because c0 was created above to keep its id.
		for (int n = 1; n < limit; n++) {
			collection("limitOrg", "c" + n);
		}
		JsonObject refused = call("createDataCollection", "{\"name\":\"one more\",\"organizationId\":\"limitOrg\"}");
		assertEquals("maxDataCollectionLimitReached", refused.get("error").getAsString());
		// The refusal still carries the organisation, listing exactly limit collections.
		assertEquals(limit, refused.getAsJsonObject("organizationJson").getAsJsonArray("searchIndexList").size());
		// a name in use gives its collection back, also at the limit
		assertEquals(first, collection("limitOrg", "c0"));
		// An unknown organisation id is refused with its own error code.
		assertEquals("organizationDoesNotExist", call("createDataCollection", "{\"name\":\"x\",\"organizationId\":\"none\"}").get("error").getAsString());
	}

	@Test
	public void fieldExtractionsChangeTheFieldList() throws Exception {
		organization("fieldOrg", null);
		// The prefix ends with a comma, so each call appends only its field list and the closing
		// brace.
		String request = "{\"dataCollectionId\":\"" + collection("fieldOrg", "web") + "\",\"organizationId\":\"fieldOrg\",";
		String id = call("addExtractField", request + "\"fieldInfoList\":[{\"fieldName\":\"status\",\"fieldRegex\":\"s=([0-9]+)\"}]}")
				.getAsJsonArray("fieldIdList").get(0).getAsString();
		// Editing by id replaces the regex of that field and keeps a single field in the list.
		call("editExtractField", request + "\"fieldInfoList\":[{\"id\":\"" + id + "\",\"fieldName\":\"status\",\"fieldRegex\":\"code=([0-9]+)\"}]}");
		JsonArray fields = firstCollection("fieldOrg").getAsJsonArray("fieldInfos");
		assertEquals(1, fields.size());
		assertEquals("code=([0-9]+)", fields.get(0).getAsJsonObject().get("fieldRegex").getAsString());

		// a field added under a name in use takes the old one's place
		String newId = call("addExtractField", request + "\"fieldInfoList\":[{\"fieldName\":\"status\",\"fieldRegex\":\"x\"}]}")
				.getAsJsonArray("fieldIdList").get(0).getAsString();
		fields = firstCollection("fieldOrg").getAsJsonArray("fieldInfos");
		assertEquals(1, fields.size());
		// The replaced field now carries the id of the new addition.
		assertEquals(newId, fields.get(0).getAsJsonObject().get("id").getAsString());

		call("deleteExtractField", request + "\"fieldIds\":[\"" + newId + "\"]}");
		assertEquals(0, firstCollection("fieldOrg").getAsJsonArray("fieldInfos").size());
	}

	@Test
	public void dashboardsAndReportsHoldChartData() throws Exception {
		organization("dashOrg", "dashUser");
		// A dashboard created with addToReport true goes into the user's reportIdList; with false
		// it goes into dashboardIdList.
		String board = operation("dashboardOperation", "dashOrg", "createDashboard", "{\"dashboardName\":\"Ops\",\"userId\":\"dashUser\",\"addToReport\":false}")
				.get("dashboardId").getAsString();
		String report = operation("dashboardOperation", "dashOrg", "createDashboard", "{\"dashboardName\":\"Weekly\",\"userId\":\"dashUser\",\"addToReport\":true}")
				.get("dashboardId").getAsString();
		assertEquals("[\"" + report + "\"]", user("dashUser", false).get("reportIdList").toString());
		assertTrue(user("dashUser", false).get("dashboardIdList").toString().contains(board));

		String hits = chartData("dashOrg", "hits");
		String errors = chartData("dashOrg", "errors");
		String slow = chartData("dashOrg", "slow");
		// %s is the item to add, and every add goes after hits: an empty board becomes [hits],
		// adding errors gives [hits, errors], and adding slow gives [hits, slow, errors].
		String add = "{\"dashboardId\":\"" + board + "\",\"dashboardItemIds\":[\"%s\"],\"addAfterItemId\":\"" + hits + "\"}";
		operation("dashboardOperation", "dashOrg", "addDashboardChartDataToDashboard", String.format(add, hits));
		operation("dashboardOperation", "dashOrg", "addDashboardChartDataToDashboard", String.format(add, errors));
		// added after hits, which is no longer the last one
		assertEquals(3, operation("dashboardOperation", "dashOrg", "addDashboardChartDataToDashboard", String.format(add, slow)).get("numEntries").getAsInt());
		JsonObject dashboard = operation("dashboardOperation", "dashOrg", "getDashboard", "{\"dashboardId\":\"" + board + "\"}").getAsJsonObject("dashboardJson");
		assertEquals(Arrays.asList(hits, slow, errors), strings(dashboard.getAsJsonArray("dashboardChartDataJsonIds")));

		// Sets the name, the item list [hits, errors], the number of columns and the flag sent as
		// displayLegand, which is read back as displayLegend.
		operation("dashboardOperation", "dashOrg", "updateDashboard", "{\"dashboardId\":\"" + board + "\",\"dashboardName\":\"Ops 2\",\"dashboardItemIds\":[\""
				+ hits + "\",\"" + errors + "\"],\"numColumns\":3,\"displayLegand\":true}");
		operation("dashboardOperation", "dashOrg", "updateDashboardChartData", "{\"dashboardChartDataJson\":{\"id\":\"" + errors + "\",\"name\":\"5xx\"}}");
		assertEquals("5xx", chartDataJson("dashOrg", errors).get("name").getAsString());
		// Moving errors to the report and then deleting hits empties the board: [hits, errors]
		// becomes [hits] and then [].
		operation("dashboardOperation", "dashOrg", "moveDashboardChartData", "{\"sourceDashboardId\":\"" + board + "\",\"desitnationDashboardId\":\""
				+ report + "\",\"chartDataItemId\":\"" + errors + "\"}");
		operation("dashboardOperation", "dashOrg", "deleteDashboardChartData", "{\"dashboardId\":\"" + board + "\",\"dashboardItemIds\":[\"" + hits + "\"]}");
		JsonArray both = operation("dashboardOperation", "dashOrg", "getAllDashboards", "{\"dashboardrIds\":[\"" + board + "\",\"" + report + "\"]}")
				.getAsJsonArray("dashboardJsons");
		dashboard = both.get(0).getAsJsonObject();
		assertEquals("Ops 2", dashboard.get("name").getAsString());
		assertEquals(3, dashboard.get("numColumns").getAsInt());
		assertTrue(dashboard.get("displayLegend").getAsBoolean());
		assertEquals(0, dashboard.getAsJsonArray("dashboardChartDataJsonIds").size());
		assertEquals(Arrays.asList(errors), strings(both.get(1).getAsJsonObject().getAsJsonArray("dashboardChartDataJsonIds")));
		// Chart data that was deleted can no longer be fetched, and the fetch returns this error.
		assertEquals("ErrorGettingDashboardChartData", operation("dashboardOperation", "dashOrg", "getDashboardChartData", "{\"dashboardChartDataIds\":[\"" + hits + "\"]}")
				.get("error").getAsString());

		operation("dashboardOperation", "dashOrg", "deleteDashboard", "{\"dashboardId\":\"" + report + "\",\"userId\":\"dashUser\"}");
		assertEquals("[]", user("dashUser", false).get("reportIdList").toString());
		// Removes the board from the organisation's and the user's lists, after which getDashboard
		// fails.
		operation("dashboardOperation", "dashOrg", "delteDashboardOrganization", "{\"dashboardId\":\"" + board + "\"}");
		assertFalse(organizationJson("dashOrg").get("dashboardIds").toString().contains(board));
		assertFalse(user("dashUser", false).get("dashboardIdList").toString().contains(board));
		assertEquals("ErrorGettingDashboard", operation("dashboardOperation", "dashOrg", "getDashboard", "{\"dashboardId\":\"" + board + "\"}")
				.get("error").getAsString());
	}

	private static List<String> strings(JsonArray array) {
		// Turns the JSON array into a list, so the order can be compared with Arrays.asList.
		List<String> strings = new ArrayList<String>();
		for (JsonElement element : array) {
			strings.add(element.getAsString());
		}
		return strings;
	}

	@Test
	public void alertsAreCreatedUpdatedAndDeletedOnChartData() throws Exception {
		organization("alertOrg", null);
		String chart = chartData("alertOrg", "errors");
		// %s is the alert name; the alert is keyed by the chart info id c1 in
		// chartInfoIdToAlertsMap.
		String alert = "{\"dashboardItemIds\":[\"" + chart + "\"],\"chartInfoId\":\"c1\",\"chartInfoAlert\":{\"chartInfoId\":\"c1\",\"alertName\":\"%s\"}}";
		operation("alertsOperations", "alertOrg", "CREATE", String.format(alert, "high"));
		// a second alert for the same chart info leaves the first one
		operation("alertsOperations", "alertOrg", "CREATE", String.format(alert, "other"));
		assertEquals("high", chartDataJson("alertOrg", chart).getAsJsonObject("chartInfoIdToAlertsMap").getAsJsonObject("c1").get("alertName").getAsString());
		// UPDATE replaces the alert stored under c1.
		operation("alertsOperations", "alertOrg", "UPDATE", String.format(alert, "higher"));
		assertEquals("higher", chartDataJson("alertOrg", chart).getAsJsonObject("chartInfoIdToAlertsMap").getAsJsonObject("c1").get("alertName").getAsString());
		// DELETE by chart info id leaves the map empty.
		operation("alertsOperations", "alertOrg", "DELETE", "{\"dashboardItemIds\":[\"" + chart + "\"],\"chartInfoId\":\"c1\"}");
		assertEquals(0, chartDataJson("alertOrg", chart).getAsJsonObject("chartInfoIdToAlertsMap").size());
		// replace swaps the chart id for an unknown one, so CREATE finds no chart data and fails.
		assertEquals("ErrorCreatingAlert", operation("alertsOperations", "alertOrg", "CREATE", String.format(alert, "x").replace(chart, "none")).get("error").getAsString());
	}

	@Test
	public void searchHistoryKeepsTheLatestSearchesBeforeTheDefaultOnes() throws Exception {
		organization("historyOrg", "historyUser");
		// The prefix ends with the "operation" key, so each call appends the operation and the
		// rest of the object.
		String request = "{\"organizationId\":\"historyOrg\",\"userId\":\"historyUser\",\"userLoginState\":\"known\",\"maxUserSearchHistoryToSave\":2,\"operation\":";
		for (String keyword : new String[] { "GET", "POST", "PUT", "POST" }) {
			// Trace: after GET, POST, PUT and POST the distinct keywords, newest first, are POST,
			// PUT, GET, and the limit of 2 keeps POST and PUT.
			call("searchHistoryOperation", request + "\"ADD\",\"searchHistoryJson\":{\"keyword\":\"" + keyword + "\"}}");
		}
		// the last two, newest first and each once, then the six default ones
		List<String> keywords = keywords(request);
		assertEquals(Arrays.asList("POST", "PUT", "Mozi*"), keywords.subList(0, 3));
		assertEquals(8, keywords.size());
		call("searchHistoryOperation", request + "\"CLEAR\"}");
		// CLEAR drops the saved searches, so the first default keyword comes first again.
		assertEquals("Mozi*", keywords(request).get(0));
	}

	private static List<String> keywords(String request) throws Exception {
		List<String> keywords = new ArrayList<String>();
		for (JsonElement history : call("searchHistoryOperation", request + "\"GET\"}").getAsJsonArray("searchHistoryList")) {
			keywords.add(history.getAsJsonObject().get("keyword").getAsString());
		}
		return keywords;
	}

	@Test
	public void aTokenNamesItsOrganizationAndTheHostsAreListedOnce() throws Exception {
		organization("tokenOrg", null);
		// A token made by EncryptUtil.getAuthToken for an existing organisation authenticates and
		// names that organisation.
		JsonObject answer = call("authenticateToken", "{\"token\":\"" + EncryptUtil.getAuthToken("tokenOrg") + "\"}");
		assertTrue(answer.get("authenticationSuccess").getAsBoolean());
		assertEquals("tokenOrg", answer.getAsJsonObject("organizationJson").get("id").getAsString());
		assertEquals("authenticationFailure", call("authenticateToken", "{\"token\":\"madeUpToken\"}").get("error").getAsString());
		// A made-up token and a token for an organisation that doesn't exist both fail with the
		// same error.
		assertEquals("authenticationFailure", call("authenticateToken", "{\"token\":\"" + EncryptUtil.getAuthToken("noOrg") + "\"}").get("error").getAsString());

		JsonArray hosts = call("getConfiguredHosts", "").getAsJsonArray("hostsList");
		// Two hosts are listed, and each one must match the test server's host and port.
		assertEquals(2, hosts.size());
		for (JsonElement host : hosts) {
			assertEquals(server.getHostAndPort(), host.getAsJsonObject().get("hostName").getAsString() + ":" + host.getAsJsonObject().get("port").getAsString());
		}
	}

	@Test
	public void planDataIsListedAndAnOrganizationChangesItsPlan() throws Exception {
		JsonObject metaData = call("allMetaData", "");
		JsonArray plans = metaData.getAsJsonArray("planDataJsons");
		// The custom plans are appended to the standard ones, so the uniqueness and enabled checks
		// run over all plans.
		plans.addAll(metaData.getAsJsonObject("customPlan").getAsJsonArray("customPlans"));
		Set<String> planIds = new HashSet<String>();
		for (JsonElement plan : plans) {
			// HashSet.add returns false for an id already seen, which catches duplicate plan ids.
			assertTrue(planIds.add(plan.getAsJsonObject().get("planId").getAsString()));
			assertTrue(plan.getAsJsonObject().get("enabled").getAsBoolean());
		}

		organization("planOrg", null);
		// The last plan of the combined list is applied to the organisation.
		JsonObject plan = plans.get(plans.size() - 1).getAsJsonObject();
		call("changePlanData", "{\"organizationId\":\"planOrg\",\"planDataJson\":" + plan + "}");
		assertEquals(plan.get("planId"), organizationJson("planOrg").getAsJsonObject("organizationPlanDataJson").get("planId"));
		// Reads the organisation back from the file it is stored in under the server's base
		// folder, deserialising it with Java serialisation.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(server.getBaseFolder(), "ObjectDB/organization/planOrg")))) {
			// The first plan history entry is freeRegistered, not the plan applied above.
			assertEquals("freeRegistered", ((Organization) in.readObject()).getPlanHistory().get(0).getPlanId());
		}
	}

	@Test
	public void parserClassesComeAsClassFiles() throws Exception {
		organization("parserOrg", null);
		UserNodeGetParserClassesResponseJson answer = new Gson().fromJson(
				post("/usernode?action=userNodeGetParserClasses&organizationId=parserOrg", "json", ""), UserNodeGetParserClassesResponseJson.class);
		// classNames and parserClasses are parallel lists, so the index of the class name picks
		// out its bytes.
		byte[] parser = answer.getParserClasses().get(answer.getClassNames().indexOf("com.garnelin.data.parser.StartDatePatternDataParser"));
		// Masking each byte with 0xff stops sign extension: (byte)0xCA is -54, and masking gives
		// 202 before the shift. The four bytes, read big-endian, must equal the class file magic
		// number.
		assertEquals(0xCAFEBABE, ((parser[0] & 0xff) << 24) | ((parser[1] & 0xff) << 16) | ((parser[2] & 0xff) << 8) | (parser[3] & 0xff));
	}
}
