/*
 * Sends two batches of five log lines from the data sources a.log and b.log through
 * SearchEngineTestData, starting 5000 ms apart, to an instance allowed two shards per time
 * interval, so the lines end up in two shards. Each helper builds its query the way a handler
 * would: search returns merged chart data, getPage the first page of entries, getEntry a single
 * entry by its data line number, and getNearBy the entries before or after one. The server,
 * provider and data are shared statics set once in start(); the manager is the singleton.
 */
package com.garnelin.data.shard.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnelin.data.input.SearchConstraint;
import com.garnelin.data.input.SearchConstraintType;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.ResultDataUnit;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.search.parser.ParsedSearchString;
import com.garnelin.data.shard.server.SearchEngineUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.server.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.queryparser.classic.ParseException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Searches through SearchEngineClientManager, as the search application's handlers make them, over lines of two data
 * sources that came through the data hub and went into two shards.
 */
public class SearchEngineClientManagerTest {

	private static final long T = SearchEngineTestData.T;
	private static TestServer server;
	private static SearchEngineProvider provider;
	private static SearchEngineTestData logs;
	/**
	 * The same instance as the search handlers use, taken from getInstance.
	 */
	private SearchEngineClientManager manager = SearchEngineClientManager.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		// a batch that comes while a shard was just used goes to a second one
		server = new TestServer("maxShardsPerTimeInterval=2\n").start();
		provider = SearchEngineTestData.getProvider(server);
		logs = new SearchEngineTestData(server, "logs");
		logs.send(provider, 5, "a.log", T, "GET shrimp bytes=10", "GET prawn", "POST shrimp bytes=30", "GET shrimp", "GET krill bytes=50");
		logs.send(provider, 10, "b.log", T + 5000, "GET shrimp bytes=60", "POST prawn", "GET shrimp", "GET krill bytes=90", "POST shrimp");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Searches T-5000 to T+20000 with the extra constraints, under a name made from the search
	 * string and its constraints.
	 */
	private MergedChartData search(String searchString, SearchConstraint... constraints) throws Exception {
		SearchQuery query = logs.getQuery(searchString, T - 5000, T + 20000);
		query.getConstraints().addAll(List.of(constraints));
		return SearchEngineTestData.search(provider, query, "search_" + searchString + query.getConstraints());
	}

	/**
	 * Takes the value at the given index from each chart node: index 0 counts the matches, index 1
	 * sums the extracted field.
	 */
	private double[] getColumn(MergedChartData chartData, int value) {
		double[] column = new double[chartData.getChartDataNodeList().size()];
		for (int n = 0; n < column.length; n++) {
			column[n] = chartData.getChartDataNodeList().get(n).getValues()[value];
		}
		return column;
	}

	// As LogDataRequestHandler asks for the first page of a search
	private List<ResultDataUnit> getPage(String searchString) throws Exception {
		SearchQuery query = logs.getQuery(searchString, T - 5000, T + 20000);
		MergedChartData chartData = SearchEngineTestData.search(provider, query, "page_" + searchString);
		query.setDoSynchronousSearch(true);
		query.setTruncateResultDataCharNum(1000);
		query.setReverseOrder(false);
		// Offset 0 and 50 entries, with a state named after the search string.
		return manager.retrieveLogData(provider, chartData, query, 0, 50, new LogSearchInstanceState("log" + searchString), new ArrayList<SearchQueryTrail>()).getResultDataUnitList();
	}

	@Test
	public void keywordSearchOverTwoShards() throws Exception {
		MergedChartData shrimp = search("shrimp");
		assertEquals(6, shrimp.getResultCount());
		assertEquals(2, shrimp.getShardIdToChartDataShardMap().size());
		// 25 s split into five buckets of 5 s: the three shrimp lines of a.log fall in [T,
		// T+5000), the three of b.log in [T+5000, T+10000).
		assertEquals("[0.0, 3.0, 3.0, 0.0, 0.0]", Arrays.toString(getColumn(shrimp, 0)));
		List<ResultDataUnit> page = getPage("shrimp");
		assertEquals(6, page.size());
		for (int n = 0; n < page.size(); n++) {
			// Matched keywords come back wrapped in a span element.
			assertTrue(page.get(n).getResultContent().contains("shrimp</span>"));
			// Dates must be strictly ascending, since reverse order is off and no two lines share
			// a millisecond.
			assertTrue(n == 0 || page.get(n - 1).getDateInMillis() < page.get(n).getDateInMillis());
		}

		MergedChartData nothing = search("lobster");
		// A search with no matches still reports all its data as populated.
		assertTrue(nothing.isAllDataPopulated());
		assertEquals(0, nothing.getResultCount());
		assertTrue(getPage("lobster").isEmpty());

		// SearchRequestHandler parses the keyword before it searches, and answers with the parser's message
		try {
			// The unclosed parenthesis makes the keyword fail to parse; the message quotes the
			// search string.
			IndexUtil.parseSearchTerm(logs.getQuery("shrimp AND (", T, T).getParsedObj().getKeyword(), SearchEngineUtil.getAnalyzerInstance());
			fail();
		} catch (ParseException e) {
			assertTrue(e.getMessage().startsWith("Cannot parse 'shrimp AND ('"));
		}
	}

	@Test
	public void fieldAndRangeConstraints() throws Exception {
		// each bar sums the extracted field of the matching lines that have it
		MergedChartData bytes = search("field:bytes||GET");
		// GET matches four lines of a.log and three of b.log; the bytes sums are 10+50=60 and
		// 60+90=150.
		assertEquals("[0.0, 4.0, 3.0, 0.0, 0.0]", Arrays.toString(getColumn(bytes, 0)));
		assertEquals("[0.0, 60.0, 150.0, 0.0, 0.0]", Arrays.toString(getColumn(bytes, 1)));

		// The second krill line in date order is b.log's, so b holds b.log's data source id.
		String b = getPage("krill").get(1).getDataSourceId();
		assertEquals(3, search("shrimp", new SearchConstraint(SearchConstraintType.STREQUALS, null, null, b, "dsi")).getResultCount());
		// an empty data source id (as of dataSourceInfoId=",b") matches nothing, the other one still does
		assertEquals(3, search("shrimp", new SearchConstraint(SearchConstraintType.STREQUALS, null, null, "", "dsi"),
				new SearchConstraint(SearchConstraintType.STREQUALS, null, null, b, "dsi")).getResultCount());
		// data line numbers 2 and 3 of each batch
		assertEquals(2, search("shrimp", new SearchConstraint(SearchConstraintType.FROMTO, "2", "4", "0", "dln")).getResultCount());
	}

	// As LogDataUnitRequestHandler asks for one entry
	private List<ResultDataUnit> getEntry(ResultDataUnit unit, long dataLineNumber) {
		// Spans only the entry's own millisecond, and the NUMEQUALS constraint below keeps the
		// entry with that data line number.
		SearchQuery query = new SearchQuery(new ParsedSearchString(), unit.getDateInMillis(), unit.getDateInMillis() + 1, "session");
		query.setDoSynchronousSearch(true);
		query.setTruncateResultDataCharNum(-1);
		query.setPopuateLogData(true);
		query.setPopuateLogDataContent(true);
		query.setNumLogEntries(1);
		query.setNamespace(unit.getNamespace());
		query.setIndexId(unit.getIndexId());
		query.getConstraints().add(new SearchConstraint(SearchConstraintType.NUMEQUALS, "0", "0", String.valueOf(dataLineNumber), "dln"));
		return manager.retrieveLogDataUnit(provider, query, unit.getShardId(), unit.getSearchEngineHostAndPort(), unit.getNamespace());
	}

	// As NearByLogDataRequestHandler asks for the entries before or after one, of some data sources or of all
	private List<ResultDataUnit> getNearBy(ResultDataUnit unit, boolean before, String... dataSourceIds) throws Exception {
		// Before: from 30 s earlier up to one millisecond past the entry, newest first; after:
		// from the entry to 30 s later.
		SearchQuery query = logs.getQuery("", unit.getDateInMillis() - (before ? 30000 : 0), unit.getDateInMillis() + (before ? 1 : 30000));
		query.setReverseOrder(before);
		query.setNumLogEntries(1000L);
		for (String dataSourceId : dataSourceIds) {
			query.getConstraints().add(new SearchConstraint(SearchConstraintType.STREQUALS, null, null, dataSourceId, "dsi"));
		}
		query.setPopuateLogData(true);
		query.setPopuateLogDataContent(true);
		query.setDoSynchronousSearch(true);
		query.setTruncateResultDataCharNum(1000);
		return manager.doParallelSearchOfShards(query, provider, 800L, "nearBy_" + before + dataSourceIds.length, new ArrayList<SearchQueryTrail>()).getResultDataUnitList();
	}

	@Test
	public void entryByIdentifierAndEntriesNearIt() throws Exception {
		ResultDataUnit post = getPage("POST").get(0);
		assertEquals(T + 2000, post.getDateInMillis());
		List<ResultDataUnit> entry = getEntry(post, post.getDataLineNumber());
		assertEquals(1, entry.size());
		assertEquals("POST shrimp bytes=30", entry.get(0).getResultContent());
		// The next data line number has no entry at that millisecond, so nothing comes back.
		assertTrue(getEntry(post, post.getDataLineNumber() + 1).isEmpty());

		List<String> after = new ArrayList<String>();
		for (ResultDataUnit unit : getNearBy(post, false, post.getDataSourceId())) {
			after.add(unit.getResultContent());
		}
		// POST shrimp sits at T+2000, the third line of a.log, and limited to a.log it is followed
		// only by that source's last two lines.
		assertEquals("[POST shrimp bytes=30, GET shrimp, GET krill bytes=50]", after.toString());
		// POST prawn of b.log, at T+6000, with everything before it back to T: two lines of b.log,
		// then all five of a.log, newest first.
		List<ResultDataUnit> before = getNearBy(getPage("prawn").get(1), true);
		assertEquals(7, before.size());
		assertEquals("POST prawn", before.get(0).getResultContent());
		assertEquals("GET shrimp bytes=10", before.get(6).getResultContent());
	}
}
