/*
 * Drives the /user servlet end to end over HTTP, against a GreenMail SMTP server and a TestServer
 * that is pointed at GreenMail's port; both are started once for the whole class. Each test opens
 * fresh cookie-keeping clients, so every sign-in state belongs to one session only. Requests go
 * through post, which turns name/value pairs into form parameters, and through user, which parses
 * the reply as a JSON object. mailTo polls GreenMail's store to check what the server mailed. All
 * tests share one server and one mail store, so each test uses addresses of its own, and that
 * keeps the mail counts per test.
 */
package com.garnelin.http.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelin.data.util.IndexUtil;
import com.garnelin.server.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user's own actions on /user, each in a session of its own (a client that keeps cookies),
 * with GreenMail as the SMTP server of the instance.
 */
public class UserRequestControllerServletTest {

	/**
	 * A single store for all tests; mailTo tells messages apart by their first recipient.
	 */
	private static GreenMail greenMail;
	private static TestServer server;

	/**
	 * The SMTP port has to be known before the server is configured, so GreenMail starts first and
	 * its port goes into the server's settings.
	 */
	@BeforeClass
	public static void start() throws Exception {
		int smtpPort;
		// Binding to port 0 lets the system pick a free port; the socket is closed before
		// GreenMail binds that port, because the port would still be held otherwise.
		try (ServerSocket socket = new ServerSocket(0)) {
			smtpPort = socket.getLocalPort();
		}
		greenMail = new GreenMail(new ServerSetup(smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP));
		// Creates the support mailbox that contactSupportMessage mail is checked against.
		greenMail.setUser("support@localhost", "support@localhost", "support");
		greenMail.start();
		// The setting goes in as a key=value line, and the trailing newline ends the entry.
		server = new TestServer("smtpPort=" + smtpPort + "\n").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Runs once after every test in the class has finished.
		server.stop();
		greenMail.stop();
	}

	// a session of its own, redirects are not followed
	private static CloseableHttpClient session() {
		// With redirect handling off, a reply that sends the client elsewhere comes back as is,
		// which the sign-out check relies on to see an empty body.
		return HttpClients.custom().setDefaultCookieStore(new BasicCookieStore()).disableRedirectHandling().build();
	}

	/**
	 * nameValues alternates names and values, so ("email","a","password","b") becomes {email=a,
	 * password=b}; a repeated name keeps its last value, and an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	private static String post(CloseableHttpClient session, String uri, String... nameValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		return IndexUtil.doPOST(params, uri, server.getHostAndPort(), session);
	}

	private static JsonObject user(CloseableHttpClient session, String action, String... nameValues) throws Exception {
		// The action goes in the query string and the fields go in the form; a reply that is not a
		// JSON object makes getAsJsonObject throw.
		return JsonParser.parseString(post(session, "/user?action=" + action, nameValues)).getAsJsonObject();
	}

	private static String register(CloseableHttpClient session, String email, String password) throws Exception {
		// Returns the raw reply body; a registration that succeeds is expected to return an empty
		// body.
		return post(session, "/user?action=register", "firstName", "Ann", "lastName", "Lee", "email", email,
				"password", password, "company", "Shrimp Farm", "successURL", "/search");
	}

	private static String currentPlanId(CloseableHttpClient session) throws Exception {
		// The tests use the plan id to tell sign-in state apart: "freeAnonymous" for a session
		// nobody signed into, "freeRegistered" once a user is signed in.
		return user(session, "allPlanData").getAsJsonObject("currentPlan").get("planId").getAsString();
	}

	// the mail received for an address, once there are count of them or after 10 seconds
	private static List<MimeMessage> mailTo(String address, int count) throws Exception {
		// Polls up to 100 times, 100 ms apart, so it waits about 10 seconds at most; the list is
		// rebuilt from the whole store each round.
		List<MimeMessage> mail = new ArrayList<MimeMessage>();
		for (int n = 0; n < 100; n++) {
			mail.clear();
			for (MimeMessage message : greenMail.getReceivedMessages()) {
				// Only the first recipient is compared, through its toString form.
				if (address.equals(message.getAllRecipients()[0].toString())) {
					mail.add(message);
				}
			}
			// With count 0 this is true after the first round, so the call becomes a single
			// snapshot; the tests sleep before such a call so that any late mail has already
			// arrived.
			if (mail.size() >= count) {
				break;
			}
			Thread.sleep(100);
		}
		return mail;
	}

	@Test
	public void registerSignsInAndSendsTheWelcomeMail() throws Exception {
		CloseableHttpClient ann = session();
		// A successful registration leaves the same session signed in, as the plan id on the next
		// line shows.
		assertEquals("", register(ann, "ann@example.com", "secret123"));
		assertEquals("freeRegistered", currentPlanId(ann));
		List<MimeMessage> welcome = mailTo("ann@example.com", 1);
		assertEquals(1, welcome.size());
		assertEquals("Garnelin Registration Email", welcome.get(0).getSubject());
		assertTrue(GreenMailUtil.getBody(welcome.get(0)).contains("login:ann@example.com"));

		// the same login again, and a short password: the session stays anonymous, no mail
		CloseableHttpClient again = session();
		register(again, "ann@example.com", "secret123");
		assertEquals("freeAnonymous", currentPlanId(again));
		CloseableHttpClient shortPassword = session();
		register(shortPassword, "bo@example.com", "short");
		assertEquals("freeAnonymous", currentPlanId(shortPassword));
		// Signing in to the short-password login gives emailNotPresent, which shows that the
		// refused registration stored no user.
		assertEquals("emailNotPresent", user(shortPassword, "login2", "login", "bo@example.com", "password", "short").get("errorCode").getAsString());
		// Waits 1.5 seconds so any mail from the refused registrations would have arrived before
		// the single snapshots below.
		Thread.sleep(1500);
		assertEquals(1, mailTo("ann@example.com", 0).size());
		assertEquals(0, mailTo("bo@example.com", 0).size());
	}

	@Test
	public void signInWithThePasswordAndSignOut() throws Exception {
		// The registration runs in a throwaway session, so the session below starts out anonymous.
		register(session(), "cy@example.com", "secret123");
		CloseableHttpClient cy = session();
		assertEquals("freeAnonymous", currentPlanId(cy));
		// A wrong password and an unknown login give different error codes, and neither one signs
		// the session in.
		assertEquals("passwordNoMatch", user(cy, "login2", "login", "cy@example.com", "password", "wrong1234").get("errorCode").getAsString());
		assertEquals("emailNotPresent", user(cy, "login2", "login", "nobody@example.com", "password", "secret123").get("errorCode").getAsString());
		assertEquals("freeAnonymous", currentPlanId(cy));

		assertFalse(user(cy, "login2", "login", "cy@example.com", "password", "secret123").get("error").getAsBoolean());
		assertEquals("freeRegistered", currentPlanId(cy));

		assertFalse(user(cy, "logout").get("error").getAsBoolean());
		// the anonymous session after sign-out is sent to the login page
		assertEquals("", post(cy, "/user?action=allPlanData"));
	}

	@Test
	public void anUnknownActionIsNotFound() throws Exception {
		// Sends a bare HttpPost instead of using post, so the status code can be read;
		// try-with-resources closes the response.
		try (CloseableHttpResponse response = session().execute(new HttpPost("http://" + server.getHostAndPort() + "/user?action=bogus"))) {
			assertEquals(404, response.getStatusLine().getStatusCode());
		}
	}

	@Test
	public void forgottenPasswordIsMailed() throws Exception {
		register(session(), "dan@example.com", "secret123");
		// Waits for the welcome mail first, so that two messages later means the password mail has
		// arrived too.
		mailTo("dan@example.com", 1);
		CloseableHttpClient someone = session();
		assertFalse(user(someone, "forgotPassword", "login", "dan@example.com").get("error").getAsBoolean());
		List<MimeMessage> mail = mailTo("dan@example.com", 2);
		assertEquals(2, mail.size());
		// The order of the two messages in the store is not relied on; the password mail is picked
		// by its subject.
		MimeMessage password = mail.get(0).getSubject().equals("Garnelin Password") ? mail.get(0) : mail.get(1);
		assertEquals("Garnelin Password", password.getSubject());
		assertTrue(GreenMailUtil.getBody(password).contains("password:secret123"));

		assertEquals("emailNotPresent", user(someone, "forgotPassword", "login", "nobody@example.com").get("errorCode").getAsString());
	}

	private static JsonObject userOnUserNode(String userId) throws Exception {
		// Uses a fresh session and passes the ids as a JSON array holding one id, asking for a
		// non-anonymous user.
		return JsonParser.parseString(post(session(), "/usernode?action=userNodeGetUser&isAnonymous=false", "userIds", "[\"" + userId + "\"]"))
				.getAsJsonObject();
	}

	@Test
	public void administratorCreatesChangesAndDeletesUsers() throws Exception {
		// the administrator's login is "admin"
		CloseableHttpClient admin = session();
		register(admin, "admin", "adminpass1");
		// Name/value pairs for the new user, reused with a different suPassword for each call
		// through concat.
		String[] eve = { "firstName", "Eve", "lastName", "Ray", "email", "eve@example.com", "login", "eve", "password", "evepass12", "phone", "555" };

		// suPassword is checked against the signed-in administrator's password; a wrong one is
		// refused with this error code.
		JsonObject refused = user(admin, "createUser", concat(eve, "suPassword", "wrong"));
		assertEquals("adminPasswrodIsWrong", refused.get("errorCode").getAsString());

		JsonObject created = user(admin, "createUser", concat(eve, "suPassword", "adminpass1"));
		assertFalse(created.get("error").getAsBoolean());
		// The persistanceId of the returned user is the id that the user node and later update2
		// and deleteUser calls use.
		String userId = created.getAsJsonObject("userJson").get("persistanceId").getAsString();
		assertEquals("eve@example.com", userOnUserNode(userId).getAsJsonArray("userJsons").get(0).getAsJsonObject().get("email").getAsString());
		// The created user can sign in at once, in a separate session.
		assertFalse(user(session(), "login2", "login", "eve", "password", "evepass12").get("error").getAsBoolean());

		// 70a0A5a9 leaves the password as it is
		user(admin, "update2", "userId", userId, "basicInfo", "true", "firstName", "Eva", "lastName", "Ray", "email", "eva@example.com",
				"login", "eve", "password", "70a0A5a9", "phone", "556");
		JsonObject changed = userOnUserNode(userId).getAsJsonArray("userJsons").get(0).getAsJsonObject();
		assertEquals("eva@example.com", changed.get("email").getAsString());
		assertEquals("Eva", changed.get("firstName").getAsString());

		assertFalse(user(admin, "deleteUser", "userId", userId).get("error").getAsBoolean());
		// After deleteUser the user node returns an empty userJsons list for that id.
		assertEquals(0, userOnUserNode(userId).getAsJsonArray("userJsons").size());
	}

	private static String[] concat(String[] values, String... more) {
		// Builds a new array with values first and then more, e.g. 12 values plus 2 gives a
		// 14-element array; neither input is changed.
		String[] all = new String[values.length + more.length];
		System.arraycopy(values, 0, all, 0, values.length);
		System.arraycopy(more, 0, all, values.length, more.length);
		return all;
	}

	@Test
	public void superAdministratorChangesThePlan() throws Exception {
		String dedicated = "{\"planId\":\"dedicatedBox\",\"planName\":\"Dedicated Box\",\"maxIndexLimitBytes\":1000,\"maxRetainLimitHours\":48}";
		CloseableHttpClient fay = session();
		register(fay, "fay@example.com", "secret123");
		// A registered user is offered more than one plan but can't switch plans, and the current
		// plan stays freeRegistered.
		assertTrue(user(fay, "allPlanData").getAsJsonArray("planDataJsons").size() > 1);
		JsonObject refused = user(fay, "changePlan", "json", dedicated);
		assertEquals("Only super admin can change the plan.", refused.get("errorMessage").getAsString());
		assertEquals("freeRegistered", currentPlanId(fay));

		// a super administrator, set up on the user node as UserNodeServiceClient.register and createUser do
		CloseableHttpClient node = session();
		// Creates a non-anonymous organisation and reads its id from organizationJson.
		String organizationId = JsonParser.parseString(post(node, "/usernode?action=createOrganization", "json", "{\"name\":\"Hatchery\",\"anonymous\":false}"))
				.getAsJsonObject().getAsJsonObject("organizationJson").get("id").getAsString();
		String userId = JsonParser.parseString(post(node, "/usernode?action=userNodeRegister", "json",
				"{\"login\":\"root@example.com\",\"email\":\"root@example.com\",\"password\":\"rootpass1\"}")).getAsJsonObject().get("id").getAsString();
		// Links the registered user to the organisation with both the admin and superAdmin
		// permissions.
		post(node, "/usernode?action=userNodeCreateUser", "json", "{\"organizationId\":\"" + organizationId + "\",\"login\":\"root@example.com\",\"userId\":\""
				+ userId + "\",\"permissions\":{\"admin\":true,\"superAdmin\":true}}");
		CloseableHttpClient root = session();
		// Signing in as that login gives the session super administrator rights, so the same
		// changePlan request is now accepted.
		user(root, "login2", "login", "root@example.com", "password", "rootpass1");
		assertFalse(user(root, "changePlan", "json", dedicated).get("error").getAsBoolean());
		assertEquals("dedicatedBox", currentPlanId(root));
	}

	@Test
	public void contactSupportMailsUpToTheSessionsLimit() throws Exception {
		CloseableHttpClient gus = session();
		for (int i = 1; i <= 5; i++) {
			// The first five messages of the session are accepted; the sixth is refused with error
			// true.
			assertFalse(user(gus, "contactSupportMessage", "email", "gus@example.com", "message", "Help " + i).get("error").getAsBoolean());
		}
		assertTrue(user(gus, "contactSupportMessage", "email", "gus@example.com", "message", "Help 6").get("error").getAsBoolean());
		// Waits until five messages have reached support, then sleeps and takes a snapshot to
		// check that the refused sixth message never arrives late.
		List<MimeMessage> mail = mailTo("support@localhost", 5);
		Thread.sleep(1500);
		assertEquals(5, mailTo("support@localhost", 0).size());
		// The sender of the mail is the address given in the form, and the subject starts with a
		// fixed text.
		assertEquals("gus@example.com", mail.get(0).getFrom()[0].toString());
		assertTrue(mail.get(0).getSubject().startsWith("Send message to support."));
	}
}
