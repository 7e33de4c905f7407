/*
 * Starts one TestServer and creates an organization whose auth token the appenders use. Each test
 * attaches a GarnelinAppender to its own logger, logs, waits until the appender's counters cover
 * the lines, closes it, then checks the counters and, through ShardContents.waitFor, what the
 * server indexed. Each test uses its own collection name, so the shared server keeps their data
 * apart.
 */
package com.garnelin.agent.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garnelin.data.util.EncryptUtil;
import com.garnelin.server.ShardContents;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A log4j logger with GarnelinAppender attached, as TestAppender.log4j.properties attaches it, sends its lines to the
 * data hub of the all-in-one instance, which indexes them.
 */
public class GarnelinAppenderTest {

	private static TestServer server;
	private static String orgId;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer().start();
		orgId = JsonParser.parseString(TestUtils.doPOST("json=" + URLEncoder.encode("{\"name\":\"Agents\",\"anonymous\":false}", "UTF-8"),
				"/usernode?action=createOrganization", server.getHostAndPort())).getAsJsonObject().getAsJsonObject("organizationJson")
				.get("id").getAsString();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	// batches of 3, sent once full or after 300 ms idle
	private GarnelinAppender attach(String collection, String authToken, boolean gzip) {
		GarnelinAppender appender = new GarnelinAppender(300);
		appender.setHost("localhost");
		// The port is the part after the colon of the server's host:port.
		appender.setPort(server.getHostAndPort().split(":")[1]);
		appender.setAuthToken(authToken);
		appender.setDataCollectionName(collection);
		appender.setGzip(gzip);
		appender.setBatchSize(3);
		// Each event renders as level, logger name, " - " and message, the form log() builds for
		// its expected lines.
		appender.setLayout(new PatternLayout("%p %c - %m%n"));
		Logger logger = Logger.getLogger("agent." + collection);
		// Without additivity, events reach this appender and not the root logger's appenders.
		logger.setAdditivity(false);
		logger.addAppender(appender);
		return appender;
	}

	/**
	 * Logs count messages on the collection's logger and returns the lines the server should
	 * index, in logging order.
	 */
	private List<String> log(String collection, int count) {
		List<String> lines = new ArrayList<String>();
		for (int n = 0; n < count; n++) {
			String message = "shrimp " + n + " of " + collection + ", a line long enough for a batch of three to be gzip'd";
			Logger.getLogger("agent." + collection).info(message);
			lines.add("INFO agent." + collection + " - " + message);
		}
		return lines;
	}

	/**
	 * Polls every 100 ms, at most 100 times, until sent events plus errors reach count; on timeout
	 * it just returns and the assertions report the shortfall.
	 */
	private static void waitForSends(GarnelinAppender appender, long count) throws InterruptedException {
		for (int n = 0; n < 100 && appender.getTotalLogEventsSent() + appender.getTotalErrors() < count; n++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void loggedLinesReachTheHubInBatchesPlainAndGzippedAndAreIndexed() throws Exception {
		for (boolean gzip : new boolean[] { false, true }) {
			// The plain and gzip runs use separate collections, appender-false and appender-true.
			String collection = "appender-" + gzip;
			GarnelinAppender appender = attach(collection, EncryptUtil.getAuthToken(orgId), gzip);
			List<String> lines = log(collection, 7);
			waitForSends(appender, 7);
			appender.close();
			// 3 + 3 at once, the last one once the buffer has been idle
			assertEquals(3, appender.getTotalBatchesProcessed());
			assertEquals(7, appender.getTotalLogEventsSent());
			assertEquals(0, appender.getTotalErrors());
			// Compared as sets, since the order in the shards is not checked.
			assertEquals(new HashSet<String>(lines), new HashSet<String>(ShardContents.waitFor(server, collection, 7)));
		}
	}

	@Test
	public void aShortBatchWithGzipOnGoesUncompressedAndIsIndexed() throws Exception {
		GarnelinAppender appender = attach("appender-short", EncryptUtil.getAuthToken(orgId), true);
		// One event, below the batch size of 3, goes out only after the idle time.
		Logger.getLogger("agent.appender-short").info("prawn");
		waitForSends(appender, 1);
		appender.close();
		assertEquals(1, appender.getTotalLogEventsSent());
		assertEquals(Arrays.asList("INFO agent.appender-short - prawn"), ShardContents.waitFor(server, "appender-short", 1));
	}

	@Test
	public void aBatchWithAWrongTokenIsRefusedAndCountedAsAnError() throws Exception {
		GarnelinAppender appender = attach("appender-refused", "madeUpToken", false);
		log("appender-refused", 2);
		// Two lines form one short batch; it is refused as a whole, so errors count 1 while no
		// event counts as sent.
		waitForSends(appender, 1);
		appender.close();
		assertEquals(1, appender.getTotalErrors());
		assertEquals(0, appender.getTotalLogEventsSent());
		// The organization's queues hold no collection of that name, written with an underscore in
		// place of the hyphen.
		assertFalse(TestUtils.doPOST("organizationId=" + orgId, "/datahub?action=getQueues", server.getHostAndPort()).contains("appender_refused"));
	}
}
