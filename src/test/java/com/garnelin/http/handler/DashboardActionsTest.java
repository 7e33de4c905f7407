/*
 * Checks dashboards, reports, their entries and chart alerts through the /search actions, reading
 * stored state back through the user node. One TestServer is shared by the class, configured for
 * anonymous-user cookies with no default index and limits of two dashboards and one report per
 * anonymous user. Each test opens its own SearchSession and so acts as a new anonymous user, which
 * keeps the tests clear of each other's limits. Most tests first run a search with searchAndChart,
 * because adding to a dashboard takes the chart of request 0.
 */
package com.garnelin.http.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.shard.client.SearchEngineTestData;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.http.SearchSession;
import com.garnelin.server.TestServer;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Reports, dashboards and their alerts through /search, as the search application's pages call them */
public class DashboardActionsTest {

	/**
	 * The time of the lines sent by dashboardsAndReports; searchAndChart's window of T-5000 to
	 * T+20000 covers it.
	 */
	private static final long T = SearchEngineTestData.T;
	private static TestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The two limits configured here are the ones whose messages dashboardAndReportLimits
		// checks.
		server = new TestServer("enableAnonymousUserIdCookie=true\nsetupDefaultIndex=false\n"
				+ "maxAnonymousUserDashboards=2\nmaxAnonymousUserReports=1\n").start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	// a search of a new collection (listed, as the page lists it) and its chart data leave results in the session's first request list
	private static void searchAndChart(SearchSession session) throws Exception {
		// The new collection "Prawns" is created without any lines, so this only leaves a chart in
		// request 0 for addToDashboard.
		searchAndChart(session, session.json("createDataCollection", "name", "Prawns").get("dataCollectionId").getAsString());
	}

	// the chart of a search for shrimp around T, asked for as the page polls it until the search is complete
	private static JsonObject searchAndChart(SearchSession session, String collectionId) throws Exception {
		session.post("getDataCollectionsPageList", "pageNumber", "1");
		session.post("search", "keyword", "shrimp", "index", collectionId, "xAxisDataType", "MILLISECONDS", "requestCount", "0",
				"startDate", String.valueOf(T - 5000), "endDate", String.valueOf(T + 20000));
		JsonObject chart = null;
		// Polls at most 50 times, 100 ms apart, so about five seconds, and stops once
		// allResultsPopulated is true. The first pass always runs, so the result is never null,
		// but it may still be incomplete after the last poll.
		for (int n = 0; n < 50 && (chart == null || !chart.get("allResultsPopulated").getAsBoolean()); n++) {
			Thread.sleep(100);
			// Existing searches are repeated before each chartData read of request 0.
			session.post("repeatExistingSearches", "requestCount", "0");
			chart = session.json("chartData", "requestCount", "0").getAsJsonArray("chartDataList").get(0).getAsJsonObject();
		}
		return chart;
	}

	private static JsonObject addToDashboard(SearchSession session, String dashboardId, String name) throws Exception {
		// The description is the name plus " tank", which dashboardsAndReports checks as "First
		// tank".
		return session.json("addToDashboard", "id", dashboardId, "itemName", name, "desc", name + " tank", "isReport", "false",
				"requestCount", "0");
	}

	private static JsonObject dashboardChart(SearchSession session, String dashChartId) throws Exception {
		return session.json("getDashboardChartData", "dashChartId", dashChartId);
	}

	private static String create(SearchSession session, String name, String isReport) throws Exception {
		return session.json("createDashboard", "name", name, "isReport", isReport).get("dashboardId").getAsString();
	}

	@Test
	public void dashboardsAndReports() throws Exception {
		SearchSession session = new SearchSession(server);
		// lines of the session's organisation, through the data hub
		session.post("getDataCollectionsPageList", "pageNumber", "1");
		// Of the lines sent, "GET shrimp" and "POST shrimp bytes=30" hold the keyword, which is
		// why the charts below expect a resultCount of 2.
		SearchEngineTestData logs = new SearchEngineTestData(server, session.getOrganizationId(), "shrimps");
		logs.send(SearchEngineTestData.getProvider(server), 3, "a.log", T, "GET shrimp", "GET prawn", "POST shrimp bytes=30");
		// The chart's chartInfoId is kept for the later logPageData request, which shows the lines
		// that can go into a report.
		String chartInfoId = searchAndChart(session, logs.getId()).getAsJsonObject("metaData").get("chartInfoId").getAsString();
		String dashboardId = create(session, "Tanks", "false");
		String first = addToDashboard(session, dashboardId, "First").get("dashboardChartDataId").getAsString();
		// a request without isReport adds nothing, and says so
		JsonObject noIsReport = session.json("addToDashboard", "id", dashboardId, "itemName", "None", "requestCount", "0");
		assertTrue(noIsReport.toString(), noIsReport.get("error").getAsBoolean());
		assertEquals("Error adding chart to dashboard.", noIsReport.get("errorMessage").getAsString());
		String second = addToDashboard(session, dashboardId, "Second").get("dashboardChartDataId").getAsString();
		JsonObject chart = dashboardChart(session, first);
		assertEquals("First tank", chart.getAsJsonObject("metaData").get("description").getAsString());
		// the chart as the search left it
		assertEquals(2, chart.getAsJsonArray("chartDataList").get(0).getAsJsonObject().get("resultCount").getAsInt());

		// Renaming and changing timePeriod leave the stored count at 2, as the next assertions
		// check.
		session.post("saveDashboardChartData", "id", first, "name", "Renamed", "timePeriod", "60000");
		chart = dashboardChart(session, first);
		assertEquals("Renamed", chart.getAsJsonObject("metaData").get("name").getAsString());
		assertEquals(2, chart.getAsJsonArray("chartDataList").get(0).getAsJsonObject().get("resultCount").getAsInt());
		session.post("saveDashboardSettings", "id", dashboardId, "name", "Big tanks", "numCols", "3", "legend", "true",
				"ids", "[\"" + second + "\",\"" + first + "\"]");
		JsonObject dashboard = session.dashboardOperation("getDashboard", "{\"dashboardId\":\"" + dashboardId + "\"}")
				.getAsJsonObject("dashboardJson");
		assertEquals("Big tanks", dashboard.get("name").getAsString());
		assertEquals(3, dashboard.get("numColumns").getAsInt());
		assertEquals("[\"" + second + "\",\"" + first + "\"]", dashboard.get("dashboardChartDataJsonIds").toString());

		session.post("deleteDashboardChartData", "dashChartId", second, "dashboardId", dashboardId);
		assertEquals("[\"" + first + "\"]", session.dashboardOperation("getDashboard", "{\"dashboardId\":\"" + dashboardId + "\"}")
				.getAsJsonObject("dashboardJson").get("dashboardChartDataJsonIds").toString());
		session.post("deleteDashboard", "dashboardId", dashboardId);
		// Deleting the dashboard removes its id from the user's dashboardIdList.
		assertFalse(session.getUser().get("dashboardIdList").toString().contains(dashboardId));

		// a report (of one entry, the unlicensed version's limit) of a log entry the session was shown on a log page
		String reportId = create(session, "Notes", "true");
		// The identifier is built locally for an entry that was never on a log page shown to this
		// session, so it is refused.
		JsonObject notShown = session.json("addLogDataToReport", "dashboardId", reportId, "json",
				"[\"" + EncryptUtil.getEncryptedAndEncodedLogDataIdentifier("notShown_1_2") + "\"]");
		assertEquals("Error adding to report.", notShown.get("errorMessage").getAsString());
		String shown = session.json("logPageData", "requestCount", "0", "chartInfoId", chartInfoId, "pageNumber", "1")
				.getAsJsonArray("resultDataUnitForPage").get(1).getAsJsonObject().getAsJsonObject("resultData").get("logDataIdentifier").getAsString();
		String entry = session.json("addLogDataToReport", "dashboardId", reportId, "json", "[\"" + shown + "\"]").get("dashboardChartDataId").getAsString();
		JsonObject logEntry = session.json("getDashboardLogEntryData", "dashChartId", entry);
		// The HTML tags around the content are stripped with a regex before the text is compared.
		assertEquals("POST shrimp bytes=30", logEntry.get("resultContent").getAsString().replaceAll("<[^>]+>", ""));
		assertEquals("a.log", logEntry.get("dataSourceName").getAsString());

		// The report may hold only one entry, as dashboardAndReportLimits shows, so the log entry
		// is removed before the description is added.
		session.post("deleteDashboardChartData", "dashChartId", entry, "dashboardId", reportId);
		String note = session.json("addDescriptionToReport", "dashboardId", reportId, "description", "Feed at noon")
				.get("dashboardChartDataId").getAsString();
		assertEquals("Feed at noon", dashboardChart(session, note).getAsJsonObject("metaData").get("description").getAsString());
		session.post("updateDescriptionEntry", "chartDataId", note, "description", "Feed at one");
		assertEquals("Feed at one", dashboardChart(session, note).getAsJsonObject("metaData").get("description").getAsString());
		// a description holds no log entry
		assertEquals("null", session.post("getDashboardLogEntryData", "dashChartId", note));
	}

	@Test
	public void dashboardAndReportLimits() throws Exception {
		SearchSession session = new SearchSession(server);
		// Leaves a chart in request 0, which addToDashboard below needs.
		searchAndChart(session);
		// the new user's Default Dashboard counts
		String dashboardId = create(session, "Second", "false");
		// The Default Dashboard plus "Second" reach the limit of 2, so a third is refused.
		assertEquals("Maximum number of dashboards allowed for an anonymous user is 2",
				session.json("createDashboard", "name", "Third", "isReport", "false").get("errorMessage").getAsString());
		String reportId = create(session, "Notes", "true");
		assertEquals("Maximum number of reports allowed for an anonymous user is 1",
				session.json("createDashboard", "name", "More notes", "isReport", "true").get("errorMessage").getAsString());

		// entries: two per dashboard, one per report (the unlicensed version's limits)
		addToDashboard(session, dashboardId, "One");
		addToDashboard(session, dashboardId, "Two");
		// The first two entries fill the dashboard, so the third comes back with an error.
		assertEquals("The maximum entries allowed in the dashboard is 2", addToDashboard(session, dashboardId, "Three").get("errorMessage").getAsString());
		session.post("addDescriptionToReport", "dashboardId", reportId, "description", "One");
		assertEquals("The maximum entries allowed in the report is 1",
				session.json("addDescriptionToReport", "dashboardId", reportId, "description", "Two").get("errorMessage").getAsString());
	}

	@Test
	public void alertsOnADashboardChart() throws Exception {
		SearchSession session = new SearchSession(server);
		searchAndChart(session);
		String chartId = addToDashboard(session, create(session, "Alerts", "false"), "Watched").get("dashboardChartDataId").getAsString();
		// The chartInfoId is the id of the first chart data of the dashboard chart, and the alerts
		// are keyed by it.
		String chartInfoId = session.json("getDashboardChartData", "dashChartId", chartId).getAsJsonArray("chartDataList").get(0)
				.getAsJsonObject().get("id").getAsString();
		// The array holds name and value pairs, so index 5 is the comparisonValue and index 7 the
		// comparisonType, which the update below overwrites.
		String[] alert = { "dashboardChartDataId", chartId, "chartInfoId", chartInfoId, "comparisonValue", "5", "comparisonType",
				"GREATER_THAN", "fieldName", "frequency", "intervalInSeconds", "60", "alertName", "Many" };
		assertEquals("{\"error\":false}", session.post("alertOperations", concat(alert, "operation", "CREATE")));
		alert[5] = "2";
		alert[7] = "LESS_THAN";
		// concat copies the array, so the base pairs stay without an operation and can be reused
		// with UPDATE.
		session.post("alertOperations", concat(alert, "operation", "UPDATE"));
		JsonObject stored = storedChart(session, chartId).getAsJsonObject("chartInfoIdToAlertsMap").getAsJsonObject(chartInfoId);
		// The stored field names are read exactly as the user node spells them, and 60 seconds
		// becomes 60000 ms.
		assertEquals("LESS_THAN", stored.get("comparsionType").getAsString());
		assertEquals(60000, stored.get("intervalInMillliseconds").getAsLong());

		session.post("alertOperations", "operation", "UPDATE_ALERTINFO", "dashboardChartDataId", chartId,
				"emails", "shrimp@example.com,not-a-mail", "postURL", "http://localhost:9/hook", "enabled", "true");
		String alertInfo = "{\"enabled\":true,\"emails\":[\"shrimp@example.com\"],\"urls\":[\"http://localhost:9/hook\"]}";
		assertEquals(alertInfo, storedChart(session, chartId).get("alertInfo").toString());
		assertEquals("{\"error\":true,\"errorMessage\":\"URL entered is not valid.\"}", session.post("alertOperations",
				"operation", "UPDATE_ALERTINFO", "dashboardChartDataId", chartId, "emails", "", "postURL", "hook", "enabled", "false"));
		assertEquals(alertInfo, storedChart(session, chartId).get("alertInfo").toString());
		// addresses listed with a space after the comma
		session.post("alertOperations", "operation", "UPDATE_ALERTINFO", "dashboardChartDataId", chartId,
				"emails", "a@example.com, b@example.com", "postURL", "", "enabled", "true");
		// The space after the comma does not end up in the stored addresses.
		assertEquals("[\"a@example.com\",\"b@example.com\"]", storedChart(session, chartId).getAsJsonObject("alertInfo").get("emails").toString());

		session.post("alertOperations", "operation", "DELETE", "dashboardChartDataId", chartId, "chartInfoId", chartInfoId);
		// Deleting the only alert leaves an empty map.
		assertEquals("{}", storedChart(session, chartId).get("chartInfoIdToAlertsMap").toString());
	}

	private static String[] concat(String[] params, String name, String value) {
		// Grows a copy by two slots for the extra pair and leaves the passed array untouched.
		String[] all = java.util.Arrays.copyOf(params, params.length + 2);
		all[params.length] = name;
		all[params.length + 1] = value;
		return all;
	}

	private static JsonObject storedChart(SearchSession session, String chartId) throws Exception {
		// Reads the chart as the user node stores it, rather than through /search, so fields such
		// as alertInfo can be checked.
		return session.dashboardOperation("getDashboardChartData", "{\"dashboardChartDataIds\":[\"" + chartId + "\"]}")
				.getAsJsonArray("dashboardChartDataList").get(0).getAsJsonObject();
	}

	@Test
	public void testActionLogsItsData() throws Exception {
		new SearchSession(server).post("test", "data", "hello prawn");
		// The test action writes its data field to the server log after "TestHandler - ".
		assertTrue(FileUtils.readFileToString(server.getLogFile(), StandardCharsets.UTF_8).contains("TestHandler - hello prawn"));
	}
}
