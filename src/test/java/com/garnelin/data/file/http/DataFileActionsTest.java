/*
 * Tests the /search file actions on files that the tests write straight into a session's upload
 * folder. Covered are the file tree and its selection state, folder and file operations, start
 * pattern detection and validation, indexing into a data collection, pausing and cancelling a
 * task, and sample data generation. All tests share one TestServer started for the class, and each
 * builds its own SearchSession. A file inside a zip is addressed as the zip's path followed by
 * ":_ZIP_:" and the entry path. Asynchronous work (pattern search, indexing, sample generation) is
 * awaited with waitFor.
 */
package com.garnelin.data.file.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.http.SearchSession;
import com.garnelin.server.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user's files (placed in the upload folder, where DataFileManager keeps them), their start patterns, indexing and
 * sample data through /search, as the search application's pages call them
 */
public class DataFileActionsTest {

	/**
	 * The date format of the lines written by lines(); the tests expect the server to detect
	 * exactly this pattern.
	 */
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss,SSS";

	private static TestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TestServer("enableAnonymousUserIdCookie=true\nsetupDefaultIndex=false\n").start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Writes count lines, one per second, in the form date, INFO, word and n. n is split into day
	 * 1 + n / 86400, hour, minute and second. For example, n = 3725 gives day 01, hour 01, minute
	 * 02, second 05, and n = 86400 moves to day 02.
	 */
	private static String lines(String word, int count) {
		StringBuilder lines = new StringBuilder();
		for (int n = 0; n < count; n++) {
			lines.append(String.format("2025-03-%02d %02d:%02d:%02d,000 INFO %s %d%n", 1 + n / 86400, n / 3600 % 24, n / 60 % 60, n % 60, word, n));
		}
		return lines.toString();
	}

	// a session whose upload folder holds logs/app.log (40 shrimp lines) and logs/bundle.zip (a.log: 20 prawn lines, b.log: 20 crab lines)
	private static SearchSession sessionWithFiles() throws Exception {
		SearchSession session = new SearchSession(server);
		session.post("getTreeNode", "id", "#");
		// writeStringToFile creates the missing logs folder. The FileOutputStream below needs that
		// folder to exist already, so this write must come first.
		File logs = new File(session.getUploadFolder(), "logs");
		FileUtils.writeStringToFile(new File(logs, "app.log"), lines("shrimp", 40), StandardCharsets.UTF_8);
		// try-with-resources closes the stream, which writes the zip's central directory; the
		// entries can only be read from the file after that.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(logs, "bundle.zip")))) {
			zip.putNextEntry(new ZipEntry("a.log"));
			zip.write(lines("prawn", 20).getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("b.log"));
			zip.write(lines("crab", 20).getBytes(StandardCharsets.UTF_8));
		}
		return session;
	}

	private static JsonArray array(String json) {
		return JsonParser.parseString(json).getAsJsonArray();
	}

	/**
	 * Linear search by the "id" property. It returns null when no node matches, so a following
	 * .get throws NullPointerException.
	 */
	private static JsonObject node(JsonArray nodes, String id) {
		for (JsonElement node : nodes) {
			if (node.getAsJsonObject().get("id").getAsString().equals(id)) {
				return node.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Polls the condition every 200 ms and fails the assertion once 30 seconds pass. An exception
	 * thrown by the condition ends the wait at once.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < deadline);
			Thread.sleep(200);
		}
	}

	@Test
	public void filesAreListedSelectedAndChanged() throws Exception {
		SearchSession session = sessionWithFiles();
		assertEquals("Home Folder", session.json("getTreeNode", "id", "#").get("text").getAsString());
		// The root's first child is the logs folder, the only top-level entry sessionWithFiles
		// writes.
		assertEquals("/logs", array(session.post("getTreeNode", "id", "/")).get(0).getAsJsonObject().get("id").getAsString());
		// Selects the plain file and one zip entry. Selected nodes come back with state
		// {"selected":"true"}, while the unselected a.log has an empty state.
		session.post("setTreeSelectionState", "ids", "[\"/logs/app.log\",\"/logs/bundle.zip:_ZIP_:/b.log\"]");
		assertEquals("{\"selected\":\"true\"}", node(array(session.post("getTreeNode", "id", "/logs")), "/logs/app.log").get("state").toString());
		JsonArray zip = array(session.post("getTreeNode", "id", "/logs/bundle.zip:_ZIP_:/"));
		assertEquals("{\"selected\":\"true\"}", node(zip, "/logs/bundle.zip:_ZIP_:/b.log").get("state").toString());
		assertEquals("{}", node(zip, "/logs/bundle.zip:_ZIP_:/a.log").get("state").toString());

		// createFolder returns the new folder's id, which is the parent id, "/" and the name.
		// Creating the same folder again gives an error.
		assertEquals("/logs/old", session.json("dataFileOperation", "operation", "createFolder", "parentId", "/logs", "name", "old")
				.get("id").getAsString());
		assertTrue(session.json("dataFileOperation", "operation", "createFolder", "parentId", "/logs", "name", "old").get("error").getAsBoolean());
		assertEquals("/logs/shop.log", session.json("dataFileOperation", "operation", "rename", "id", "/logs/app.log", "newName", "shop.log")
				.get("id").getAsString());
		// A new name containing ../ is refused, and so is renaming a file that does not exist.
		assertTrue(session.json("dataFileOperation", "operation", "rename", "id", "/logs/shop.log", "newName", "../up.log").get("error").getAsBoolean());
		assertTrue(session.json("dataFileOperation", "operation", "rename", "id", "/logs/missing.log", "newName", "x.log").get("error").getAsBoolean());
		// move takes a JSON array of ids and puts each one under destinationId; the result is
		// checked on disk.
		session.post("dataFileOperation", "operation", "move", "destinationId", "/logs/old", "movedIds", "[\"/logs/shop.log\"]");
		assertTrue(new File(session.getUploadFolder(), "logs/old/shop.log").exists());
		// A single delete request covering both a folder and a zip entry removes the folder, lists
		// only the folder in fileIdsDeleted, and explains in message why the entry was left.
		JsonObject deleted = session.json("dataFileOperation", "operation", "delete", "ids", "[\"/logs/old\",\"/logs/bundle.zip:_ZIP_:/a.log\"]");
		assertEquals("Not able to delete a file inside a zip file, the zip file can be deleted.", deleted.get("message").getAsString());
		assertEquals("[\"/logs/old\"]", deleted.get("fileIdsDeleted").toString());
		// After the delete, only bundle.zip remains in /logs.
		assertEquals(1, array(session.post("getTreeNode", "id", "/logs")).size());
		// a .zip file that is not a zip has no entries
		FileUtils.writeStringToFile(new File(session.getUploadFolder(), "logs/bad.zip"), "not a zip", StandardCharsets.UTF_8);
		assertEquals(0, array(session.post("getTreeNode", "id", "/logs/bad.zip:_ZIP_:/")).size());
	}

	/**
	 * Starting the search and reading its result are separate requests. The result is polled until
	 * findStartPatternComplete is true and then fetched once more for the holder list, which the
	 * tests read in the order the ids were given.
	 */
	private static JsonArray findStartPatterns(SearchSession session, String ids) throws Exception {
		session.post("findStartPatternForFiles", "ids", ids);
		waitFor(() -> session.json("findStartPatternForFilesResult").get("findStartPatternComplete").getAsBoolean());
		return session.json("findStartPatternForFilesResult").getAsJsonArray("findStartPatternStateHolderList");
	}

	@Test
	public void startPatternsAreFoundAndValidated() throws Exception {
		SearchSession session = sessionWithFiles();
		// Both the plain file and the zip entry hold lines from lines(), so each is expected to
		// get PATTERN with a successful match.
		for (JsonElement found : findStartPatterns(session, "[\"/logs/app.log\",\"/logs/bundle.zip:_ZIP_:/a.log\"]")) {
			assertEquals(PATTERN, found.getAsJsonObject().get("pattern").getAsString());
			assertTrue(found.getAsJsonObject().get("matchSuccessful").getAsBoolean());
		}
		JsonObject valid = session.json("validateStartPattern", "id", "/logs/app.log", "pattern", PATTERN);
		assertEquals("Pattern matched with data :)", valid.get("message").getAsString());
		// The first matched data unit's content wraps the matched date in a span with class high.
		JsonObject unit = valid.getAsJsonObject("startPatternState").getAsJsonArray("findStartPatternStateHolderList").get(0)
				.getAsJsonObject().getAsJsonArray("matchedDataUnits").get(0).getAsJsonObject();
		assertEquals("<span class=\"high\">2025-03-01 00:00:00,000</span> INFO shrimp 0", unit.get("content").getAsString());
		// A pattern that does not fit the data gives error true and the no-match message.
		JsonObject invalid = session.json("validateStartPattern", "id", "/logs/app.log", "pattern", "dd/MMM/yyyy:HH:mm:ss");
		assertEquals("No match found for pattern :(", invalid.get("message").getAsString());
		assertTrue(invalid.get("error").getAsBoolean());
	}

	/**
	 * The test fails if it runs longer than 60 seconds.
	 */
	@Test(timeout = 60000)
	public void quotedStartPatternsAreValidated() throws Exception {
		SearchSession session = sessionWithFiles();
		// Text in single quotes is taken literally, so '[' and ']' match the brackets around the
		// date in the line.
		FileUtils.writeStringToFile(new File(session.getUploadFolder(), "access.log"), "[10/Oct/2000:13:55:36] GET /a\n", StandardCharsets.UTF_8);
		assertEquals("Pattern matched with data :)", session.json("validateStartPattern", "id", "/access.log", "pattern",
				"'['dd/MMM/yyyy:HH:mm:ss']'").get("message").getAsString());
		// a quoted '.' stands for whatever character the data has there
		FileUtils.writeStringToFile(new File(session.getUploadFolder(), "bang.log"), "2025!03!01 INFO squid\n", StandardCharsets.UTF_8);
		// Here the quoted '.' is matched against the '!' separators in the data.
		assertEquals("Pattern matched with data :)", session.json("validateStartPattern", "id", "/bang.log", "pattern", "yyyy'.'MM'.'dd")
				.get("message").getAsString());
	}

	@Test
	public void startPatternMatch() throws Exception {
		SearchSession session = sessionWithFiles();
		// A file whose lines have no date at their start gets the pattern LineNumber.
		FileUtils.writeStringToFile(new File(session.getUploadFolder(), "plain.txt"), "alpha\nbeta\ngamma\n", StandardCharsets.UTF_8);
		// two lines that do not start with a date belong to the entry before them
		FileUtils.writeStringToFile(new File(session.getUploadFolder(), "multi.log"), lines("lobster", 3).replace("\n", "\n  at tank\n  at reef\n"),
				StandardCharsets.UTF_8);
		// Each of the three dated lobster lines is followed by two indented lines, because replace
		// inserts them after every newline. That gives 3 matches over 9 lines, with the 6 indented
		// lines counted in the entries before them.
		JsonArray found = findStartPatterns(session, "[\"/plain.txt\",\"/multi.log\"]");
		assertEquals("LineNumber", found.get(0).getAsJsonObject().get("pattern").getAsString());
		JsonObject multi = found.get(1).getAsJsonObject();
		assertEquals(PATTERN, multi.get("pattern").getAsString());
		assertEquals(3, multi.get("numberOfMatches").getAsInt());
		assertEquals(9, multi.get("numberOfMatchingLines").getAsInt());
	}

	/**
	 * Builds one entry of the holderDataList for addToSearchEngine: the target collection id, the
	 * fixed name "Shop", the file id, PATTERN and selected true. The values are concatenated
	 * without escaping, so they must not contain quotes.
	 */
	private static String holder(String collectionId, String fileName) {
		return "{\"dataCollectionId\":\"" + collectionId + "\",\"dataCollectionName\":\"Shop\",\"fileName\":\"" + fileName
				+ "\",\"pattern\":\"" + PATTERN + "\",\"selected\":true}";
	}

	/**
	 * Returns the first task in getTaskList whose taskName equals name, or null when there is
	 * none; file indexing tasks are named by file id.
	 */
	private static JsonObject task(SearchSession session, String name) throws Exception {
		for (JsonElement task : array(session.post("getTaskList"))) {
			if (task.getAsJsonObject().get("taskName").getAsString().equals(name)) {
				return task.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void filesAreIndexed() throws Exception {
		SearchSession session = sessionWithFiles();
		String collectionId = session.json("createDataCollection", "name", "Shop").get("dataCollectionId").getAsString();
		session.post("addToSearchEngine", "holderDataList", "[" + holder(collectionId, "/logs/app.log") + ","
				+ holder(collectionId, "/logs/bundle.zip:_ZIP_:/a.log") + "," + holder(collectionId, "/logs/bundle.zip:_ZIP_:/b.log") + "]");
		// Waits only on the b.log task; app.log's count of 40 is then read without waiting.
		waitFor(() -> "COMPLETE".equals(task(session, "/logs/bundle.zip:_ZIP_:/b.log").get("taskState").getAsString()));
		assertEquals(40, task(session, "/logs/app.log").get("entriesProcessed").getAsInt());
		// the lines reach the collection's shard
		waitFor(() -> session.countOnEngine(collectionId, "crab") == 20);
		assertEquals(40, session.countOnEngine(collectionId, "shrimp"));
		assertEquals(20, session.countOnEngine(collectionId, "prawn"));
	}

	@Test
	public void indexingTaskIsPausedAndCancelled() throws Exception {
		SearchSession session = sessionWithFiles();
		// With 30000 lines, sending takes many batches, so the pause can take effect before the
		// whole file is sent.
		FileUtils.writeStringToFile(new File(session.getUploadFolder(), "big.log"), lines("krill", 30000), StandardCharsets.UTF_8);
		String collectionId = session.json("createDataCollection", "name", "Shop").get("dataCollectionId").getAsString();
		session.post("addToSearchEngine", "holderDataList", "[" + holder(collectionId, "/big.log") + "]");
		// The task is looked up right after the post, so it must already be registered when
		// addToSearchEngine returns.
		String taskId = task(session, "/big.log").get("taskId").getAsString();
		session.post("taskOperation", "operation", "pause", "taskId", taskId);
		// a paused task stops after the batch it is sending
		waitFor(() -> task(session, "/big.log").get("entriesProcessed").getAsInt() > 0);
		int sent = task(session, "/big.log").get("entriesProcessed").getAsInt();
		// A further second without any change in entriesProcessed shows that the task has stopped
		// sending.
		Thread.sleep(1000);
		assertEquals(sent, task(session, "/big.log").get("entriesProcessed").getAsInt());
		assertTrue(sent < 30000);
		// Cancelling shows in taskState at once, without polling.
		session.post("taskOperation", "operation", "cancel", "taskId", taskId);
		assertEquals("CANCELLED", task(session, "/big.log").get("taskState").getAsString());
	}

	@Test
	public void sampleDataIsGeneratedAndIndexed() throws Exception {
		SearchSession session = new SearchSession(server);
		// The start operation answers with a fixed text while the data is produced in the
		// background.
		assertEquals("operation executed start", session.post("generateSampleIndexData", "operation", "start", "entryCount", "20",
				"indexName", "Generated"));
		waitFor(() -> session.getDataCollection("Generated") != null
				&& session.countOnEngine(session.getDataCollection("Generated").get("id").getAsString(), "Autogenerated") >= 20);

		session.post("addSampleDataToSearchEngine", "entryCount", "50", "indexName", "Samples", "dataSourceName", "till");
		waitFor(() -> session.getDataCollection("Samples") != null
				&& session.countOnEngine(session.getDataCollection("Samples").get("id").getAsString(), "sample") == 50);
		// The sample task's name joins SampleDataGenerator, the collection name and the data
		// source name with underscores.
		assertEquals("COMPLETE", task(session, "SampleDataGenerator_Samples_till").get("taskState").getAsString());
	}
}
