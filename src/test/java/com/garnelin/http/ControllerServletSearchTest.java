package com.garnelin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.shard.client.SearchEngineTestData;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search actions of /search (search, charts, log entries, search options), each test in a session of its own
 * of one anonymous user, on a collection of the user's organisation whose lines came through the data hub.
 */
public class ControllerServletSearchTest {

	private static final long T = SearchEngineTestData.T;
	/**
	 * A page with known text: every search action answers with its successURL, and this one
	 * contains "down for maintenance".
	 */
	private static final String PAGE = "/common/maintenance.jsp";
	private static TestServer server;
	private static SearchEngineTestData logs;
	private static Cookie userCookie;

	@BeforeClass
	public static void start() throws Exception {
		// the anonymous user id cookie names the user (and so the organisation) of the sessions;
		// a slow count of chart results leaves a search incomplete for repeatExistingSearches
		server = new TestServer("setupDefaultIndex=false\nenableAnonymousUserIdCookie=true\nthrottlePopulateResultsThread=10\n").start();
		BasicCookieStore cookies = new BasicCookieStore();
		// The first request makes the anonymous user and its organisation and sets the cookie.
		post(session(cookies), "getDataCollectionsPageList", "pageNumber", "1");
		for (Cookie cookie : cookies.getCookies()) {
			if (cookie.getName().equals(Constants.anonymousUserIdCookie)) {
				// Every session reuses this cookie, so all tests act as this one user.
				userCookie = cookie;
			}
		}
		String userId = EncryptUtil.decrypt(userCookie.getValue());
		String organizationId = JsonParser.parseString(TestUtils.doPOST("userIds=" + URLEncoder.encode("[\"" + userId + "\"]", "UTF-8"),
				"/usernode?action=userNodeGetUser&isAnonymous=true", server.getHostAndPort())).getAsJsonObject()
				.getAsJsonArray("userJsons").get(0).getAsJsonObject().getAsJsonArray("organizationList").get(0).getAsString();
		logs = new SearchEngineTestData(server, organizationId, "shrimps");
		String[] tide = new String[120];
		for (int n = 0; n < tide.length; n++) {
			tide[n] = "tide " + n;
		}
		// 120 tide lines from T - 200 s, one a second, so the last is at T - 200000 + 119000 = T -
		// 81 s.
		logs.send(SearchEngineTestData.getProvider(server), 120, "c.log", T - 200000, tide);
		// a.log lines fall at T to T + 4 s and b.log lines at T + 5 to T + 9 s. Across both logs
		// that is 6 shrimp lines, 2 prawn and 2 krill, and the entry totals run 120, 125, 130.
		logs.send(SearchEngineTestData.getProvider(server), 125, "a.log", T, "GET shrimp bytes=10", "GET prawn", "POST shrimp bytes=30", "GET shrimp", "GET krill bytes=50");
		logs.send(SearchEngineTestData.getProvider(server), 130, "b.log", T + 5000, "GET shrimp bytes=60", "POST prawn", "GET shrimp", "GET krill bytes=90", "POST shrimp");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static CloseableHttpClient session(BasicCookieStore cookies) {
		return HttpClients.custom().setDefaultCookieStore(cookies)
				.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD).build()).build();
	}

	// A new session of the anonymous user, that lists its collections first as the page does (which reads the
	// organisation afresh, with the collection made after the user's first request)
	private static CloseableHttpClient session() throws Exception {
		BasicCookieStore cookies = new BasicCookieStore();
		// Carries the user cookie so the session acts as the test user.
		cookies.addCookie(userCookie);
		CloseableHttpClient session = session(cookies);
		post(session, "getDataCollectionsPageList", "pageNumber", "1");
		return session;
	}

	private static String post(CloseableHttpClient session, String action, String... nameValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// nameValues must hold name, value pairs, an even count.
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		return IndexUtil.doPOST(params, "/search?action=" + action, server.getHostAndPort(), session);
	}

	private static JsonObject json(CloseableHttpClient session, String action, String... nameValues) throws Exception {
		return JsonParser.parseString(post(session, action, nameValues)).getAsJsonObject();
	}

	// A keyword over milliseconds from..to; the answer is the successURL page
	private static String search(CloseableHttpClient session, String action, String keyword, long from, long to) throws Exception {
		// The dates are plain millisecond numbers because xAxisDataType is MILLISECONDS. The
		// charts go to request 0.
		return post(session, action, "requestCount", "0", "index", logs.getId(), "keyword", keyword, "xAxisDataType", "MILLISECONDS",
				"startDate", String.valueOf(from), "endDate", String.valueOf(to), "successURL", PAGE);
	}

	// The charts of a request, asked for as the page polls them: repeatExistingSearches until every search is complete
	private static List<JsonObject> charts(CloseableHttpClient session, int repeatRequestCount, int requestCount) throws Exception {
		// Polls up to 100 times 100 ms apart and fails after about 10 s.
		for (int n = 0; n < 100; n++) {
			// The request repeated and the request whose charts are read may differ, as in
			// charts(session, 1, 0).
			post(session, "repeatExistingSearches", "requestCount", String.valueOf(repeatRequestCount));
			List<JsonObject> charts = new ArrayList<JsonObject>();
			boolean complete = true;
			for (JsonElement chart : json(session, "chartData", "requestCount", String.valueOf(requestCount)).getAsJsonArray("chartDataList")) {
				charts.add(chart.getAsJsonObject());
				// Complete only when every chart says so; an empty list counts as complete.
				complete &= chart.getAsJsonObject().get("allResultsPopulated").getAsBoolean();
			}
			if (complete) {
				return charts;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Searches did not complete");
	}

	private static List<JsonObject> charts(CloseableHttpClient session, int requestCount) throws Exception {
		return charts(session, requestCount, requestCount);
	}

	private static String meta(JsonObject chart, String name) {
		return chart.getAsJsonObject("metaData").get(name).getAsString();
	}

	// label and result count of each chart
	private static String summary(List<JsonObject> charts) {
		List<String> summary = new ArrayList<String>();
		for (JsonObject chart : charts) {
			// For example "shrimp 6". The empty keyword has an empty label, so its entry reads "
			// 10".
			summary.add(meta(chart, "label") + " " + chart.get("resultCount").getAsInt());
		}
		return summary.toString();
	}

	private static String hidden(List<JsonObject> charts) {
		List<String> hidden = new ArrayList<String>();
		for (JsonObject chart : charts) {
			hidden.add(meta(chart, "chartInfoHidden"));
		}
		return hidden.toString();
	}

	// The entries of a log page or answer, each a resultData, optionally only the nearby ones
	private static List<JsonObject> entries(JsonObject answer, String listName, boolean nearByOnly) {
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonElement entry : answer.getAsJsonArray(listName)) {
			// nearByResult marks the entries added by a nearby request rather than by the search.
			if (!nearByOnly || entry.getAsJsonObject().get("nearByResult").getAsBoolean()) {
				entries.add(entry.getAsJsonObject().getAsJsonObject("resultData"));
			}
		}
		return entries;
	}

	// contents without the highlighting of the search terms
	private static String contents(List<JsonObject> entries) {
		List<String> contents = new ArrayList<String>();
		for (JsonObject entry : entries) {
			// For example "GET <b>shrimp</b>" becomes "GET shrimp".
			contents.add(entry.get("resultContent").getAsString().replaceAll("<[^>]+>", ""));
		}
		return contents.toString();
	}

	private static String page(JsonObject page, boolean nearByOnly) {
		return contents(entries(page, "resultDataUnitForPage", nearByOnly));
	}

	private static JsonObject logPage(CloseableHttpClient session, String chartInfoId, int pageNumber) throws Exception {
		return json(session, "logPageData", "requestCount", "0", "chartInfoId", chartInfoId, "pageNumber", String.valueOf(pageNumber));
	}

	private static JsonObject nearBy(CloseableHttpClient session, String chartInfoId, JsonObject entry, String beforeOrAfter, int seconds, String type,
			String... more) throws Exception {
		List<String> params = new ArrayList<String>(List.of("requestCount", "0", "chartInfoId", chartInfoId, "logDataIdentifier",
				entry.get("logDataIdentifier").getAsString(), "beforeOrAfter", beforeOrAfter, "intervalInSeconds", String.valueOf(seconds), "nearByLogType", type));
		// Extra name, value pairs such as numResults or dataSourceIds.
		params.addAll(List.of(more));
		return json(session, "nearByResults", params.toArray(new String[0]));
	}

	@Test
	public void searchAndCompare() throws Exception {
		CloseableHttpClient session = session();
		// the answer is the successURL page; the charts stay in the session
		assertTrue(search(session, "search", "shrimp", T - 5000, T + 20000).contains("down for maintenance"));
		search(session, "compare", "prawn", T - 5000, T + 20000);
		search(session, "compare", "", T - 5000, T + 20000);
		// The compares add charts to the same request. The empty keyword matches all 10 a.log and
		// b.log lines, and no tide line falls inside T - 5 s.
		assertEquals("[shrimp 6, prawn 2,  10]", summary(charts(session, 0)));

		// A malformed keyword, a search whose results are present and a collection not in the organisation each set the
		// request attribute userMessage for the successURL page (the parser's message, "Results for this search already
		// present.", "Data collection does not exist.") and add no chart
		search(session, "compare", "shrimp AND (", T - 5000, T + 20000);
		search(session, "compare", "prawn", T - 5000, T + 20000);
		// Index "1" names no collection of the organisation, and the request gives no dates.
		post(session, "compare", "requestCount", "0", "index", "1", "keyword", "prawn", "xAxisDataType", "MILLISECONDS", "successURL", PAGE);
		// None of the three rejected compares added a chart.
		assertEquals(3, charts(session, 0).size());

		// a date that does not parse is logged, and the search starts at 0
		post(session, "compare", "requestCount", "0", "index", logs.getId(), "keyword", "krill", "xAxisDataType", "DATE", "startDate", "yesterday",
				"endDate", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(T + 20000)), "successURL", PAGE);
		// The krill chart is the fourth of request 0.
		JsonObject krill = charts(session, 0).get(3);
		// "yesterday" does not parse as MM/dd/yyyy HH:mm:ss.
		assertEquals("0", meta(krill, "startDateMillis"));
		assertEquals(String.valueOf(T + 20000), meta(krill, "endDateMillis"));
		// its chart counts the krill lines in the unit of its end date
		assertEquals(2, krill.get("resultCount").getAsInt());
	}

	@Test
	public void chartsDrillDownRepeatAndRedo() throws Exception {
		CloseableHttpClient session = session();
		// before any search there is nothing to repeat
		assertEquals("", post(session, "repeatExistingSearches", "requestCount", "0"));
		// a range no other test searches, so that no cached result answers it at once
		search(session, "search", "tide", T - 400000, T);
		search(session, "compare", "shrimp", T - 5000, T + 20000);
		// the first answer comes while the 120 lines of the tide chart are being counted
		JsonObject first = json(session, "chartData", "requestCount", "0").getAsJsonArray("chartDataList").get(0).getAsJsonObject();
		// throttlePopulateResultsThread slows the counting, so the first answer comes while it is
		// still incomplete.
		assertFalse(first.get("allResultsPopulated").getAsBoolean());
		// a request count without searches of its own repeats those of the request before; a chart keeps its id
		List<JsonObject> charts = charts(session, 1, 0);
		assertEquals("[tide 120, shrimp 6]", summary(charts));
		// A chart's id equals its metaData chartInfoId.
		assertEquals(meta(first, "chartInfoId"), charts.get(0).get("id").getAsString());
		assertEquals(meta(first, "chartInfoId"), meta(charts.get(0), "chartInfoId"));

		// drill-down to T+1s..T+7s of the shrimp chart: a new request of both searches, the one whose range holds the
		// new one narrowed to it, the other moved by as much as the selected chart's start
		post(session, "drillDown", "requestCount", "1", "startDateMillis", String.valueOf(T + 1000), "endDateMillis", String.valueOf(T + 7000),
				"chartDataIndex", "1", "successURL", PAGE);
		List<JsonObject> drilled = charts(session, 1);
		// Shrimp in T + 1 to T + 7 s counts the lines at T + 2, T + 3 and T + 5 s but not the one
		// at T + 7 s. No tide line falls in the moved tide range.
		assertEquals("[tide 0, shrimp 3]", summary(drilled));
		// The shrimp start moved from T - 5 s to T + 1 s, so the tide start moves 6 s too: T -
		// 400000 + 6000.
		assertEquals(String.valueOf(T - 394000), meta(drilled.get(0), "startDateMillis"));
		// Request 0 keeps its charts unchanged.
		assertEquals("[tide 120, shrimp 6]", summary(charts(session, 0)));

		String tide = meta(drilled.get(0), "chartInfoId");
		String shrimp = meta(drilled.get(1), "chartInfoId");
		post(session, "saveChartInfoState", "requestCount", "1", "chartInfoId", shrimp, "hidden", "true");
		// Hidden flags are listed in chart order: tide, then shrimp.
		assertEquals("[false, true]", hidden(charts(session, 1)));
		// Without a chart id, "show" shows every chart.
		post(session, "showHideChartInfo", "requestCount", "1", "operation", "show");
		assertEquals("[false, false]", hidden(charts(session, 1)));
		// hide with a chart info hides the others
		post(session, "showHideChartInfo", "requestCount", "1", "chartInfoId", shrimp, "operation", "hide");
		assertEquals("[true, false]", hidden(charts(session, 1)));
		// The answer lists the ids removed; an unknown id gives [].
		assertEquals("[\"" + tide + "\"]", post(session, "removeResultData", "requestCount", "1", "chartInfoId", tide));
		assertEquals("[]", post(session, "removeResultData", "requestCount", "1", "chartInfoId", "none"));
		// keeping the only chart left removes nothing
		assertEquals("[]", post(session, "removeResultData", "requestCount", "1", "chartInfoId", shrimp, "removeAllButThis", "true"));
		assertEquals("[shrimp 3]", summary(charts(session, 1)));

		// re-do in place of the session's searches: the collection's last two seconds
		assertEquals("{\"error\":false}", post(session, "reDoSearchRequest", "requestType", "DATACOLLECTION", "dataCollectionId", logs.getId(),
				"clearExistingSearches", "true"));
		List<JsonObject> redone = charts(session, 0);
		assertEquals(1, redone.size());
		assertEquals(2, redone.get(0).get("resultCount").getAsInt());
		// The redone chart starts at T + 7 s and counts 2 lines.
		assertEquals(String.valueOf(T + 7000), meta(redone.get(0), "startDateMillis"));
		// An unknown dashboard chart id gives a message, not an exception.
		assertTrue(post(session, "reDoSearchRequest", "requestType", "DASHBOARDCHARDDATA", "dashboardChartDataId", "none")
				.contains("Could not find dashboard data."));
	}

	@Test
	public void logEntriesNearbyFlagsAndDownload() throws Exception {
		CloseableHttpClient session = session();
		search(session, "search", "shrimp", T - 5000, T + 20000);
		String chart = meta(charts(session, 0).get(0), "chartInfoId");
		List<JsonObject> entries = entries(logPage(session, chart, 1), "resultDataUnitForPage", false);
		// The page holds the 6 shrimp lines in time order, a.log before b.log.
		assertEquals("[GET shrimp bytes=10, POST shrimp bytes=30, GET shrimp, GET shrimp bytes=60, GET shrimp, POST shrimp]", contents(entries));
		// logDataUnit returns the full content of one entry by its identifier.
		assertEquals("POST shrimp bytes=30", json(session, "logDataUnit", "logDataIdentifier", entries.get(1).get("logDataIdentifier").getAsString())
				.get("resultContentFull").getAsString());

		// the entries after one in its own data source join the page as nearby entries
		JsonObject after = nearBy(session, chart, entries.get(3), "after", 2, "FROMDS");
		assertEquals("[POST prawn]", contents(entries(after, "resultDataUnits", false)));
		JsonObject page = logPage(session, chart, 1);
		assertEquals("FROMDS", page.get("nearByResultsType").getAsString());
		assertEquals("[POST prawn]", page(page, true));
		// those before it in the whole collection take their place: the ones not on the page are shown
		JsonObject before = nearBy(session, chart, entries.get(3), "before", 3, "FROMDC");
		assertEquals("[GET krill bytes=50, GET shrimp, POST shrimp bytes=30]", contents(entries(before, "resultDataUnits", false)));
		page = logPage(session, chart, 1);
		assertEquals("FROMDC", page.get("nearByResultsType").getAsString());
		assertEquals("[GET krill bytes=50]", page(page, true));
		// The count is that of the FROMDC answer, which replaced the FROMDS one.
		assertEquals("{\"error\":false,\"numResults\":3}", post(session, "clearNearByResults", "requestCount", "0", "chartInfoId", chart));
		assertFalse(logPage(session, chart, 1).has("nearByResultsType"));
		// An identifier that does not decrypt gives an error answer.
		assertTrue(post(session, "nearByResults", "requestCount", "0", "chartInfoId", chart, "logDataIdentifier", "none", "beforeOrAfter", "after",
				"nearByLogType", "FROMDS").contains("\"error\":true"));

		// flag two entries, as the page saves their state
		String states = "[{\"encryptedLogDataIdentifier\":\"" + entries.get(5).get("logDataIdentifier").getAsString() + "\",\"flagged\":true,\"colorCode\":\"#FF0000\"},"
				+ "{\"encryptedLogDataIdentifier\":\"" + entries.get(0).get("logDataIdentifier").getAsString() + "\",\"flagged\":true,\"colorCode\":\"#00FF00\"}]";
		// Flags the last entry ("POST shrimp", T + 9 s) and the first ("GET shrimp bytes=10", T).
		assertEquals(2, json(session, "saveLogDataState", "json", states).get("numberOfFlaggedEntries").getAsInt());
		List<JsonObject> flagged = entries(json(session, "flaggedDataOperation", "operation", "GET"), "resultDataUnits", false);
		// The flagged list is in time order, so the "#FF0000" entry is second.
		assertEquals("[GET shrimp bytes=10, POST shrimp]", contents(flagged));
		assertEquals("#FF0000", flagged.get(1).getAsJsonObject("logEntryState").get("colorCode").getAsString());
		assertTrue(entries(logPage(session, chart, 1), "resultDataUnitForPage", false).get(5).getAsJsonObject("logEntryState").get("flagged").getAsBoolean());
		// The download follows the order of the states given, not the time order.
		assertEquals("POST shrimp\nGET shrimp bytes=10\n", post(session, "downloadLogEntries", "json", states, "downloadType", "flagged").replaceAll("<[^>]+>", ""));
		post(session, "flaggedDataOperation", "operation", "CLEAR");
		assertEquals("[]", contents(entries(json(session, "flaggedDataOperation", "operation", "GET"), "resultDataUnits", false)));

		// the newest entries of all charts of the request, from the collection's last six seconds
		search(session, "compare", "prawn", T - 5000, T + 20000);
		charts(session, 0);
		JsonObject last = json(session, "lastXResults", "requestCount", "0", "numResults", "3");
		// The three newest across both charts, newest first: T + 9, T + 7 and T + 6 s.
		assertEquals("[POST shrimp, GET shrimp, POST prawn]", contents(entries(last, "resultDataUnits", false)));
		// numSearches counts the two searches of request 0.
		assertEquals(2, last.get("numSearches").getAsInt());
	}

	@Test
	public void logPagesOfFiftyEntries() throws Exception {
		CloseableHttpClient session = session();
		search(session, "search", "tide", T - 300000, T);
		JsonObject chart = charts(session, 0).get(0);
		// 120 results at 50 a page make 3 pages of 50, 50 and 20.
		assertEquals("3", meta(chart, "searchablePageCount"));
		String chartInfoId = meta(chart, "chartInfoId");
		JsonObject page = logPage(session, chartInfoId, 2);
		assertEquals("{\"currentPage\":\"2\",\"pageCount\":\"3\",\"pageSize\":\"50\",\"totalResults\":\"120\"}", page.getAsJsonObject("metaData").toString());
		List<JsonObject> entries = entries(page, "resultDataUnitForPage", false);
		assertEquals(50, entries.size());
		// Oldest first, so page 2 runs from tide 50 to tide 99.
		assertEquals("[tide 50]", contents(entries.subList(0, 1)));
		assertEquals("[tide 99]", contents(entries.subList(49, 50)));
		assertEquals(20, entries(logPage(session, chartInfoId, 3), "resultDataUnitForPage", false).size());
		// A page past the last one is empty, not an error.
		assertEquals(0, entries(logPage(session, chartInfoId, 4), "resultDataUnitForPage", false).size());
	}

	@Test
	public void nearbyWindowWidensOverFourSearches() throws Exception {
		CloseableHttpClient session = session();
		search(session, "search", "shrimp", T - 5000, T + 20000);
		String chart = meta(charts(session, 0).get(0), "chartInfoId");
		// the first line of a.log; the tide lines end 81 seconds before it
		JsonObject first = entries(logPage(session, chart, 1), "resultDataUnitForPage", false).get(0);
		// windows of 1, 2, 12 and 22 seconds before it
		assertEquals("[]", contents(entries(nearBy(session, chart, first, "before", 1, "FROMDC"), "resultDataUnits", false)));
		// windows of 10, 20 and 120 seconds: the nearest ten (numberOfNearByResultsToFetchCount) or as many as asked
		assertEquals("[tide 119, tide 118, tide 117, tide 116, tide 115, tide 114, tide 113, tide 112, tide 111, tide 110]",
				contents(entries(nearBy(session, chart, first, "before", 10, "FROMDC"), "resultDataUnits", false)));
		// numResults caps the answer below the default ten.
		assertEquals("[tide 119, tide 118]", contents(entries(nearBy(session, chart, first, "before", 10, "FROMDC", "numResults", "2"), "resultDataUnits", false)));
		// only its own data source, or only the data sources named
		assertEquals("[]", contents(entries(nearBy(session, chart, first, "before", 10, "FROMDS"), "resultDataUnits", false)));
		assertEquals("[]", contents(entries(nearBy(session, chart, first, "before", 10, "FROMDC", "dataSourceIds", first.get("dataSourceId").getAsString()),
				"resultDataUnits", false)));
	}

	@Test
	public void searchOptionsOfTheCollection() throws Exception {
		CloseableHttpClient session = session();
		JsonObject options = json(session, "searchOptionsState", "dataCollectionId", logs.getId()).getAsJsonObject("searchOptionsDataCollectionStateJson");
		assertEquals("DATE", options.get("xAxisDataType").getAsString());
		// All 130 entries of the three data sources.
		assertEquals(130, options.get("numEntries").getAsInt());
		// from the first line to a second after the last
		assertEquals(T - 200000, options.get("startNumberRaw").getAsLong());
		assertEquals(T + 10000, options.get("endNumberRaw").getAsLong());
		// a search over the range as the options show it
		post(session, "search", "requestCount", "0", "index", logs.getId(), "keyword", "krill", "xAxisDataType", "DATE",
				"startDate", options.get("startNumber").getAsString(), "endDate", options.get("endNumber").getAsString(), "successURL", PAGE);
		assertEquals("[krill 2]", summary(charts(session, 0)));

		// the collection's x axis in seconds
		String seconds[] = { "stateType", "xAxisDataTypeState", "dataCollectionId", logs.getId(), "dataType", "SECONDS" };
		// The first save changes the state; the same save again reports no change.
		assertTrue(json(session, "saveSearchOptionsState", seconds).get("stateChanged").getAsBoolean());
		assertFalse(json(session, "saveSearchOptionsState", seconds).get("stateChanged").getAsBoolean());
		options = json(session, "searchOptionsState", "dataCollectionId", logs.getId()).getAsJsonObject("searchOptionsDataCollectionStateJson");
		assertEquals("SECONDS", options.get("xAxisDataType").getAsString());
		// In SECONDS the start shows as (T - 200000) / 1000.
		assertEquals(String.valueOf((T - 200000) / 1000), options.get("startNumber").getAsString());
		post(session, "compare", "requestCount", "0", "index", logs.getId(), "keyword", "prawn", "xAxisDataType", "SECONDS",
				"startDate", String.valueOf((T - 5000) / 1000), "endDate", String.valueOf((T + 20000) / 1000), "successURL", PAGE);
		// The compare joins request 0, and T - 5 s to T + 20 s in seconds finds both prawn lines.
		assertEquals("[krill 2, prawn 2]", summary(charts(session, 0)));

		// An unknown collection gives a message rather than an exception.
		assertEquals("Data collection no longer exists.", json(session, "searchOptionsState", "dataCollectionId", "none").get("message").getAsString());
	}
}
