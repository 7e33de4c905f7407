/*
 * Checks end to end that a dashboard alert fires when its chart is refreshed. A GreenMail SMTP
 * server and a JDK HttpServer (standing in as the alert URL) run on free ports, and a TestServer
 * is configured with that SMTP port and a one-second dashboard refresh interval. Through the user
 * node the test creates an organisation and a user, fills a collection with sample entries, signs
 * in, and creates two hit-count charts, each with a GREATER_THAN 0 alert, one enabled and one
 * disabled. Repeated /search refreshes drive the alert evaluation, after which exactly one mail
 * and one POST are expected, both for the enabled alert. Every request shares one cookie-holding
 * client, so the login carries over to the refreshes.
 */
package com.garnelin.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.search.parser.SearchStringParserImpl;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.dashboard.alert.AlertsOperationRequestJson;
import com.garnelin.http.user.node.dashboard.alerts.AlertInfo;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;
import com.garnelin.http.user.node.dashboard.alerts.ComparisonType;
import com.garnelin.http.user.node.dashboard.json.CreateChartDataItemDashboardOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.server.TestServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.Test;

/**
 * Dashboard alerts: a dashboard chart and its alerts set up through the user node, the chart refreshed through
 * the search application in the session of a user of the organisation, with GreenMail as the SMTP server and a
 * small HTTP server as the alert URL.
 */
public class AlertsManagerTest {

	private Gson gson = new Gson();
	/**
	 * Assigned inside the test before any helper runs; post reads its host and port, so a helper
	 * called earlier throws NullPointerException.
	 */
	private TestServer server;
	/**
	 * A single client with a cookie store is used by every request, so the session cookie set by
	 * login2 is sent on the later /search refreshes that act as the signed-in user.
	 */
	private CloseableHttpClient session = HttpClients.custom().setDefaultCookieStore(new BasicCookieStore()).build();

	/**
	 * Pairs alternating name and value arguments into a form map and posts it. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps its last value.
	 * For example, post("/usernode", "action", "x", "json", "{}") sends {action=x, json={}}.
	 */
	private String post(String uri, String... nameValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		return IndexUtil.doPOST(params, uri, server.getHostAndPort(), session);
	}

	/**
	 * Parses the whole response as a JSON object; a response that is an array or not JSON makes
	 * the call throw.
	 */
	private JsonObject postJson(String uri, String... nameValues) throws Exception {
		return JsonParser.parseString(post(uri, nameValues)).getAsJsonObject();
	}

	/**
	 * Binding port 0 lets the OS choose an unused port, which is read and then released when the
	 * socket closes, so GreenMail and the HttpServer can bind it right after.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	// a chart of the number of entries in the collection, as addToDashboard saves one
	private String createChart(String organizationId, JsonObject collection) throws Exception {
		// The query covers the last hour, from now minus 3600000 ms up to now, the same span as
		// the chart's time period set below.
		long now = System.currentTimeMillis();
		// An empty search string, so the chart counts every entry of the collection in that hour.
		SearchQuery query = new SearchQuery(SearchStringParserImpl.getInstance().parseSearchString(""), now - 3600000, now, "alertsTest");
		query.setIndexId(collection.get("id").getAsString());
		query.setIndexName(collection.get("name").getAsString());
		query.setNamespace(collection.get("indexNameSpace").getAsString());
		query.setDoSynchronousSearch(true);
		// "hits" is the chart info id that setAlert refers to through setChartInfoId("hits"),
		// which ties the alert to this chart data.
		MergedChartDataJson chartData = new MergedChartDataJson("hits");
		chartData.setAllResultsPopulated(true);
		DashboardChartDataJson chart = new DashboardChartDataJson();
		chart.setName("Hits");
		chart.setTimePeriod(3600000);
		chart.getSearchQueryList().add(query);
		chart.getChartDataList().add(chartData);
		CreateChartDataItemDashboardOperationRequestJson request = new CreateChartDataItemDashboardOperationRequestJson();
		request.setDashboardChartDataJson(chart);
		// The new chart's id comes back in the field dashBoardChartDataId, with that
		// capitalisation; setAlert and refresh both take it.
		return postJson("/usernode", "action", "dashboardOperation", "operation", "createDashboardChartData", "organizationId", organizationId,
				"json", gson.toJson(request)).get("dashBoardChartDataId").getAsString();
	}

	// as DashboardManagerClient.createAlert and updateAlertInfo
	private void setAlert(String organizationId, String chartId, boolean enabled, String email, String url) throws Exception {
		// The alert compares the chart's "hits" value with 0, so a single counted entry is enough
		// to trigger it.
		ChartInfoAlert alert = new ChartInfoAlert();
		alert.setChartInfoId("hits");
		alert.setAlertName("Hits seen");
		alert.setComparsionType(ComparisonType.GREATER_THAN);
		alert.setComparisonValue(0);
		AlertsOperationRequestJson create = new AlertsOperationRequestJson();
		create.setChartInfoAlert(alert);
		create.setChartInfoId("hits");
		create.getDashboardItemIds().add(chartId);
		// CREATE attaches the alert to the listed dashboard item. UPDATE_ALERTINFO must follow it,
		// since it sets the enabled flag, the mail address and the URL on the alert of the same
		// chart id.
		post("/usernode", "action", "alertsOperations", "operation", "CREATE", "organizationId", organizationId, "json", gson.toJson(create));
		AlertInfo alertInfo = new AlertInfo();
		alertInfo.setEnabled(enabled);
		alertInfo.getEmails().add(email);
		alertInfo.getUrls().add(url);
		AlertsOperationRequestJson update = new AlertsOperationRequestJson();
		update.setAlertInfo(alertInfo);
		update.getDashboardItemIds().add(chartId);
		post("/usernode", "action", "alertsOperations", "operation", "UPDATE_ALERTINFO", "organizationId", organizationId, "json", gson.toJson(update));
	}

	/**
	 * Sends refreshData=true so the server recomputes the chart and evaluates its alerts. Returns
	 * the metaData of the first chart data entry, which is where alertTriggered and
	 * numGenerateAlerts are read.
	 */
	private JsonObject refresh(String chartId) throws Exception {
		return postJson("/search?action=getDashboardChartData&refreshData=true&dashChartId=" + chartId).getAsJsonArray("chartDataList").get(0)
				.getAsJsonObject().getAsJsonObject("metaData");
	}

	/**
	 * Keeps messages whose first recipient exactly equals address; a message without recipients
	 * would make the [0] index throw.
	 */
	private static List<MimeMessage> mailTo(GreenMail greenMail, String address) throws Exception {
		List<MimeMessage> mail = new ArrayList<MimeMessage>();
		for (MimeMessage message : greenMail.getReceivedMessages()) {
			if (address.equals(message.getAllRecipients()[0].toString())) {
				mail.add(message);
			}
		}
		return mail;
	}

	@Test
	public void alertOfARefreshedChartIsMailedAndPostedOnce() throws Exception {
		int smtpPort = freePort();
		GreenMail greenMail = new GreenMail(new ServerSetup(smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("support@localhost", "support@localhost", "support");
		greenMail.start();
		// The handler thread appends to this list while the test thread reads it; the sleeps
		// before the asserts give a POST time to be recorded.
		List<String> posted = new ArrayList<String>();
		HttpServer alertUrl = HttpServer.create(new InetSocketAddress("localhost", freePort()), 0);
		alertUrl.createContext("/", exchange -> {
			// Records each request as its path, a space and the URL-decoded body, for example
			// "/alert data={...}", which is the form the startsWith and contains checks below
			// expect.
			posted.add(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8), "UTF-8"));
			// A length of -1 sends the 200 status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		alertUrl.start();
		String url = "http://localhost:" + alertUrl.getAddress().getPort();
		// refresh the chart data at most once a second instead of every 10 seconds
		server = new TestServer("smtpPort=" + smtpPort + "\ndashboardRefreshInterval=1000\n").start();
		// The finally block stops all three servers even when an assertion fails, so their ports
		// and threads are released.
		try {
			// a user of a new organisation, set up as UserNodeServiceClient.register and createUser do, signs in
			String organizationId = postJson("/usernode?action=createOrganization", "json", "{\"name\":\"Hatchery\",\"anonymous\":false}")
					.getAsJsonObject("organizationJson").get("id").getAsString();
			String userId = postJson("/usernode?action=userNodeRegister", "json", "{\"login\":\"ops\",\"email\":\"ops@example.com\",\"password\":\"opspass12\"}")
					.get("id").getAsString();
			// Links the registered user to the new organisation under the same login, so the
			// login2 below signs in as a member of it.
			post("/usernode?action=userNodeCreateUser", "json", "{\"organizationId\":\"" + organizationId + "\",\"login\":\"ops\",\"userId\":\"" + userId + "\"}");

			// 60 log entries spread over a few seconds into a new data collection of the organisation
			post("/search?action=addSampleDataToSearchEngine&entryCount=60&indexName=hits&delaySeed=60&organizationId=" + organizationId);
			// The sample entries are added asynchronously, so the organisation is polled every 100
			// ms, up to 100 times (about 10 seconds), until its searchIndexList holds the new
			// collection. If it never appears, collections.get(0) throws.
			JsonArray collections = new JsonArray();
			for (int n = 0; n < 100 && collections.isEmpty(); n++) {
				Thread.sleep(100);
				collections = JsonParser.parseString(post("/usernode?action=getOrganization&organizationId=" + organizationId, "json", ""))
						.getAsJsonObject().getAsJsonObject("organizationJson").getAsJsonArray("searchIndexList");
			}
			JsonObject collection = collections.get(0).getAsJsonObject();
			// Login must succeed before the charts are refreshed, since the /search refreshes run
			// in the session this cookie establishes.
			assertFalse(postJson("/user?action=login2", "login", "ops", "password", "opspass12").get("error").getAsBoolean());

			String chartId = createChart(organizationId, collection);
			setAlert(organizationId, chartId, true, "alerts@example.com", url + "/alert");
			// A second chart on the same collection with the same alert, differing only in the
			// enabled flag, mail address and URL, so anything received for it is told apart by
			// address and path.
			String disabledChartId = createChart(organizationId, collection);
			setAlert(organizationId, disabledChartId, false, "disabled@example.com", url + "/disabled");

			// refreshed until the entries are counted: the alert mail goes out and its URL gets the POST
			for (int n = 0; n < 60 && mailTo(greenMail, "alerts@example.com").isEmpty(); n++) {
				// Up to 60 rounds of 500 ms (about 30 seconds), refreshing both charts each round,
				// until the enabled alert's mail arrives; the server recomputes a chart at most
				// once per dashboardRefreshInterval.
				refresh(chartId);
				refresh(disabledChartId);
				Thread.sleep(500);
			}
			List<MimeMessage> mail = mailTo(greenMail, "alerts@example.com");
			assertEquals(1, mail.size());
			assertEquals("Alert: Hits seen", mail.get(0).getSubject());
			assertTrue(GreenMailUtil.getBody(mail.get(0)).contains("AlertTriggered: Alert if value GREATER_THAN 0.0"));
			// Gives the POST to the alert URL time to arrive, since it can come after the mail.
			Thread.sleep(500);
			assertEquals(1, posted.size());
			assertTrue(posted.get(0).startsWith("/alert data={"));
			assertTrue(posted.get(0).contains("\"alertName\":\"Hits seen\""));

			// within intervalBetweenSendingAlerts the alert triggers again but is not sent again
			Thread.sleep(1000);
			JsonObject metaData = refresh(chartId);
			assertEquals("true", metaData.get("alertTriggered").getAsString());
			// numGenerateAlerts above 1 shows the alert fired more than once, while the checks
			// below expect still only one mail and one POST.
			assertTrue(metaData.get("numGenerateAlerts").getAsInt() > 1);
			// the disabled alert sends nothing
			assertFalse(refresh(disabledChartId).has("alertTriggered"));
			// Leaves time for any second mail or POST to arrive before the counts are checked.
			Thread.sleep(1000);
			assertEquals(1, mailTo(greenMail, "alerts@example.com").size());
			assertEquals(Arrays.asList(), mailTo(greenMail, "disabled@example.com"));
			assertEquals(1, posted.size());
		} finally {
			server.stop();
			alertUrl.stop(0);
			greenMail.stop();
		}
	}
}
