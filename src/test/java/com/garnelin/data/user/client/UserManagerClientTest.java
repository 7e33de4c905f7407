/*
 * Tests how the server assigns anonymous users and organizations to HTTP sessions, and how it sets
 * up the default data collection, against one TestServer shared by the class. Each simulated
 * session is a client with its own cookie store. The test reads the anonymous user id cookie from
 * that store and decrypts it to learn which user the server picked. It then looks that user and
 * its organization up through the usernode actions. The second test stops and restarts the shared
 * server partway through and checks that the default collection is not created again.
 */
package com.garnelin.data.user.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.dashboard.AddToDashboardJsonResponse;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;
import com.garnelin.http.user.node.json.UserNodeGetUserResponseJson;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserManagerClientTest {

	private static TestServer server;
	/**
	 * One Gson per test instance, used to map usernode replies onto the JSON classes.
	 */
	private Gson gson = new Gson();

	@BeforeClass
	public static void startServer() throws Exception {
		// the anonymous user id cookie tells the test which user the session got
		server = new TestServer("enableAnonymousUserIdCookie=true\n").start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private String search(CloseableHttpClient client, String query) throws Exception {
		// Sends an empty form, so the action and all its parameters must already be in the query
		// string, joined with "&" and URL-safe.
		return IndexUtil.doPOST(new HashMap<String, String>(), "/search?action=" + query, server.getHostAndPort(), client);
	}

	private CloseableHttpClient newSession(BasicCookieStore cookies) {
		// The store passed in receives every cookie the server sets, so the test can read them
		// afterwards; a fresh store means a fresh session.
		return HttpClients.custom().setDefaultCookieStore(cookies)
				.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD).build()).build();
	}

	/**
	 * Returns the decrypted value of the first cookie with the anonymous user id name, or null
	 * when the store holds no such cookie.
	 */
	private String sessionUserId(BasicCookieStore cookies) {
		for (Cookie cookie : cookies.getCookies()) {
			if (cookie.getName().equals(Constants.anonymousUserIdCookie)) {
				return EncryptUtil.decrypt(cookie.getValue());
			}
		}
		return null;
	}

	private UserJson getUser(String userId) throws Exception {
		// The single id is wrapped in a JSON array and URL-encoded as the userIds form value; only
		// the first returned user is used.
		return gson.fromJson(TestUtils.doPOST("userIds=" + URLEncoder.encode("[\"" + userId + "\"]", "UTF-8"),
				"/usernode?action=userNodeGetUser&isAnonymous=true", server.getHostAndPort()), UserNodeGetUserResponseJson.class)
				.getUserJsons().get(0);
	}

	private OrganizationJson getOrganization(String organizationId) throws Exception {
		// The organization id travels in the query string, while the form body carries an empty
		// json value.
		return gson.fromJson(TestUtils.doPOST("json=", "/usernode?action=getOrganization&organizationId=" + organizationId,
				server.getHostAndPort()), UserNodeGetOrganizationResponseJson.class).getOrganizationJson();
	}

	@Test
	public void eachSessionGetsItsOwnAnonymousUserAndOrganization() throws Exception {
		BasicCookieStore cookiesA = new BasicCookieStore();
		CloseableHttpClient sessionA = newSession(cookiesA);
		// The first request of a cookie-less session is what gives the session an anonymous user
		// and sets the cookie.
		search(sessionA, "getDataCollectionsPageList&pageNumber=1");
		String userA = sessionUserId(cookiesA);
		UserJson user = getUser(userA);
		assertTrue(user.isAnonymousUser());
		String organizationA = user.getOrganizationList().get(0);
		OrganizationJson organization = getOrganization(organizationA);
		assertTrue(organization.isAnonymous());
		// The new organization is anonymous too and lists session A's user first.
		assertEquals(userA, organization.getUsers().get(0));

		// the second request of the session acts as the same user
		String dashboardId = gson.fromJson(search(sessionA, "createDashboard&name=Prawns&isReport=false"),
				AddToDashboardJsonResponse.class).getDashboardId();
		assertTrue(getUser(userA).getDashboardIdList().contains(dashboardId));
		// The cookie still names the same user after the second request.
		assertEquals(userA, sessionUserId(cookiesA));

		// A fresh cookie store is a new session, so it must get another user and another
		// organization.
		BasicCookieStore cookiesB = new BasicCookieStore();
		search(newSession(cookiesB), "getDataCollectionsPageList&pageNumber=1");
		String userB = sessionUserId(cookiesB);
		assertNotEquals(userA, userB);
		assertNotEquals(organizationA, getUser(userB).getOrganizationList().get(0));

		// a cookie that does not decrypt is ignored: the session gets a new user
		BasicCookieStore cookiesC = new BasicCookieStore();
		// Domain and path are set because the standard cookie spec only sends a cookie whose
		// domain and path match the request.
		BasicClientCookie forged = new BasicClientCookie(Constants.anonymousUserIdCookie, "forged");
		forged.setDomain("localhost");
		forged.setPath("/");
		cookiesC.addCookie(forged);
		search(newSession(cookiesC), "getDataCollectionsPageList&pageNumber=1");
		// Reading the store again after the request yields a value that decrypts to a real user,
		// so the forged value was replaced.
		String userC = sessionUserId(cookiesC);
		assertTrue(getUser(userC).isAnonymousUser());
		assertFalse(userC.equals(userA) || userC.equals(userB));
	}

	private SearchIndexJson getDefaultDataCollection() throws Exception {
		OrganizationJson organization = getOrganization(Constants.DEFAULT_ORGANIZATION_ID);
		// The default organization must hold exactly one search index; a second one would mean
		// setup ran twice.
		assertEquals(1, organization.getSearchIndexList().size());
		return organization.getSearchIndexList().get(0);
	}

	@Test
	public void defaultDataCollectionIsCreatedOnTheFirstStartOnly() throws Exception {
		// made just after the server answers; its two indexing tasks each add a data source once they have sent their file
		long deadline = System.currentTimeMillis() + 20000;
		// Polls until the organization exists, has a search index and that index has at least two
		// data sources, giving up after 20 seconds; each round fetches the organization again.
		while (getOrganization(Constants.DEFAULT_ORGANIZATION_ID) == null
				|| getOrganization(Constants.DEFAULT_ORGANIZATION_ID).getSearchIndexList().isEmpty()
				|| getDefaultDataCollection().getDataSourceInfoList().size() < 2) {
			assertTrue(System.currentTimeMillis() < deadline);
			Thread.sleep(200);
		}
		SearchIndexJson first = getDefaultDataCollection();
		assertEquals("Sample Data Collection", first.getName());
		// The default collection comes with four field extractions.
		assertEquals(4, first.getFieldInfos().size());

		server.stop();
		// The same server object is started again, so the question is whether startup adds a
		// second default collection.
		server.start();
		// a search request waits while the default data setup is in progress
		search(HttpClients.createDefault(), "getDataCollectionsPageList&pageNumber=1");
		// A fixed two second wait gives any repeated setup time to add collections or data sources
		// before the check.
		Thread.sleep(2000);
		SearchIndexJson second = getDefaultDataCollection();
		// The same id and still two data sources show that the restart created nothing new.
		assertEquals(first.getId(), second.getId());
		assertEquals(2, second.getDataSourceInfoList().size());
	}
}
