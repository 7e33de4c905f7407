/*
 * Runs end-to-end HTTP checks against the embedded server in separate JVMs: one shared instance
 * started for the whole class, plus short-lived instances launched with extra settings and polled
 * until they listen. Each answer is read as a "status location body" string with redirects off, so
 * redirect targets and empty bodies compare directly.
 */
package com.garnelin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchApplicationEntryTest {

	/**
	 * The search request used to tell whether the search application is served; a served answer
	 * starts with a searchIndexJSONList array.
	 */
	private static final String DATA_COLLECTIONS = "/search?action=getDataCollectionsPageList&pageNumber=1";

	/**
	 * Started once before any test and stopped after all of them; tests needing other settings
	 * launch their own instances.
	 */
	private static TestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TestServer().start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	// "status location body" of a GET, redirects not followed
	private static String get(CloseableHttpClient client, TestServer server, String uri) throws Exception {
		try (CloseableHttpResponse response = client.execute(new HttpGet("http://" + server.getHostAndPort() + uri))) {
			Header location = response.getFirstHeader("Location");
			// Without a Location header the middle part is empty, so an empty 200 reads "200  "
			// with two spaces, while a redirect reads like "302 /user/login_register.jsp ".
			return response.getStatusLine().getStatusCode() + " " + (location == null ? "" : location.getValue()) + " "
					+ EntityUtils.toString(response.getEntity());
		}
	}

	// Starts the instance without waiting for the user node, which these instances don't answer
	private static Process launch(TestServer server) throws Exception {
		// Builds the same command as TestServer.start, taking the port from the host and port so
		// the name matches the configuration TestServer wrote; localhost:41234 gives
		// instancename=test41234.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), EmbeddedTomcat.class.getName(),
				"instancename=test" + server.getHostAndPort().split(":")[1]);
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(server.getLogFile()));
		return builder.start();
	}

	private static String getOnceListening(CloseableHttpClient client, TestServer server, String uri) throws Exception {
		// Retries every 200 ms while the connection is refused and fails the test once a minute
		// has passed; any HTTP answer, even an empty one, is returned at once.
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				return get(client, server, uri);
			} catch (java.io.IOException e) {
				assertTrue(System.currentTimeMillis() < deadline);
				Thread.sleep(200);
			}
		}
	}

	@Test
	public void searchIsServedOnlyOnceStartUpHasFinished() throws Exception {
		// start-up stops at this configuration error and never finishes
		TestServer unfinished = new TestServer("dataHubRelayNode=true\n");
		Process process = launch(unfinished);
		try {
			CloseableHttpClient client = HttpClients.custom().disableRedirectHandling().build();
			// An instance whose start-up never finished answers both requests with an empty 200,
			// neither redirecting nor serving results.
			assertEquals("200  ", getOnceListening(client, unfinished, DATA_COLLECTIONS));
			assertEquals("200  ", get(client, unfinished, "/user/login_register.jsp"));
		} finally {
			// The process is destroyed and awaited even when an assertion fails, so the launched
			// JVM never outlives the test.
			process.destroy();
			process.waitFor();
		}
		// The shared, fully started instance, queried with a client that follows redirects, does
		// serve the listing.
		String served = get(HttpClients.createDefault(), server, DATA_COLLECTIONS);
		assertTrue(served, served.startsWith("200  {\"searchIndexJSONList\":["));
	}

	@Test
	public void sessionExpiryLogoutAndFormErrorsLeadToTheirPages() throws Exception {
		CloseableHttpClient client = HttpClients.custom().disableRedirectHandling().build();
		HttpGet staleSession = new HttpGet("http://" + server.getHostAndPort() + DATA_COLLECTIONS);
		// A session id the server never issued must redirect to the session-expired page.
		staleSession.setHeader("Cookie", "JSESSIONID=0123456789ABCDEF");
		try (CloseableHttpResponse response = client.execute(staleSession)) {
			assertEquals("/user/sessionExpired.jsp", response.getFirstHeader("Location").getValue());
		}
		assertTrue(get(client, server, "/user/sessionExpired.jsp").contains("Your session has expired."));

		// A registration missing most fields returns the form error with status 200 rather than a
		// redirect.
		String formError = get(client, server, "/user?action=register&firstName=Anna");
		assertTrue(formError, formError.startsWith("200  ") && formError.contains("Please enter all form fields."));

		assertTrue(get(client, server, "/user?action=logout").contains("Logged out."));
		// After logout the search request redirects to the login page with an empty body.
		assertEquals("302 /user/login_register.jsp ", get(client, server, DATA_COLLECTIONS));
		assertTrue(get(client, server, "/user/login_register.jsp").contains("action=\"/user?action=login2\""));
	}

	@Test
	public void maintenanceRedirectsTheSearchApplicationButNotAdminOrTheNodeServices() throws Exception {
		TestServer maintenance = new TestServer("maintenancePageOnStartup=true\n");
		Process process = launch(maintenance);
		try {
			CloseableHttpClient client = HttpClients.custom().disableRedirectHandling().build();
			// With maintenancePageOnStartup both search-application requests redirect to the
			// maintenance page, while admin and the instance's node servlets below still answer
			// with JSON.
			assertEquals("302 /common/maintenance.jsp ", getOnceListening(client, maintenance, DATA_COLLECTIONS));
			assertEquals("302 /common/maintenance.jsp ", get(client, maintenance, "/user?action=allPlanData"));
			assertTrue(get(client, maintenance, "/common/maintenance.jsp").contains("down for maintenance"));
			// The query is the URL-encoded json {"beanId":"configuration"}.
			String admin = get(client, maintenance, "/admin/config?action=getBean&json=%7B%22beanId%22%3A%22configuration%22%7D");
			assertTrue(admin, admin.startsWith("200  {"));
			// the instance's own node services still answer
			String node = get(client, maintenance, "/usernode?action=allMetaData");
			assertTrue(node, node.startsWith("200  {"));
		} finally {
			process.destroy();
			process.waitFor();
		}
	}
}
