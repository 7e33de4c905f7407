/*
 * Gives each HTTP session a user stored under Constants.USER and reads the current user and
 * organization back from the user node service. initializeUser takes an anonymous user first from
 * an encrypted cookie, then from a queue that a background thread refills, and creates one only
 * when both fail. The getters start from the session's user and fall back to the session copy or
 * to null on failure. The redirect method sends logged-out anonymous sessions to the login page,
 * and the default setup seeds the default organization and data collection while flagging its run.
 */
package com.garnelin.data.user.client;

import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.task.SearchIndexTask;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeCreateOrganizationResponseJson;
import com.garnelin.http.user.node.json.UserNodeCreateUserResponseJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;
import com.garnelin.http.user.node.json.UserNodeGetUserResponseJson;

import java.io.IOException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UserManagerClient {

	static Logger log = Logger.getLogger(UserManagerClient.class);

	private static final String ANONYMOUS_ORGANIZATION_NAME = "Anonymous Organization";
	private static final String DEFAULT_ORGANIZATION_NAME = "Default Organization";
	private static final String LOGIN_PAGE = "/user/login_register.jsp";
	/**
	 * 365 days in seconds, 31,536,000, the unit Cookie.setMaxAge expects.
	 */
	private static final int ANONYMOUS_USER_ID_COOKIE_MAX_AGE = 365 * 24 * 60 * 60;

	private static Configuration configuration = Configuration.getInstance();

	/**
	 * True only while setupDefaultOrganizationAndIndexDataIfNotExist runs; volatile, so other
	 * threads see the change without taking its lock.
	 */
	public static volatile boolean defaultDataSetupInProgress = false;

	/**
	 * Anonymous users created ahead of need. initializeUser polls one and preCreateUsers refills
	 * the queue; the queue is concurrent, so request threads and the filler thread share it
	 * without locks.
	 */
	private static final Queue<UserJson> preCreatedUsers = new ConcurrentLinkedQueue<UserJson>();
	/**
	 * Set while a filler thread runs, so at most one thread fills the queue at a time.
	 */
	private static final AtomicBoolean preCreatingUsers = new AtomicBoolean(false);

	/**
	 * Gives a session without a user an anonymous user in an anonymous organization.
	 */
	public static void initializeUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		// Fast path without locking. The check is repeated under the session lock because two
		// requests of the same session can both get past it.
		if (session.getAttribute(Constants.USER) != null) {
			return;
		}
		synchronized (session) {
			if (session.getAttribute(Constants.USER) != null) {
				return;
			}
			UserJson user = null;
			// Sources are tried in order: the returning visitor's cookie user, then a pre-created
			// user, then a fresh one. Only the last makes two user node calls, and its exception
			// reaches the caller.
			if (configuration.isEnableAnonymousUserIdCookie()) {
				user = getAnonymousUserFromCookie(request);
			}
			if (user == null) {
				user = preCreatedUsers.poll();
			}
			if (user == null) {
				user = createAnonymousUser();
			}
			log.info("Session " + session.getId() + " uses anonymous user " + user);
			session.setAttribute(Constants.USER, user);
			if (configuration.isEnableAnonymousUserIdCookie()) {
				// The cookie holds the encrypted persistence id, which getAnonymousUserFromCookie
				// decrypts on a later visit. It is rewritten on every assignment, which renews its
				// one-year lifetime, and HttpOnly hides it from page scripts.
				Cookie cookie = new Cookie(Constants.anonymousUserIdCookie, EncryptUtil.encrypt(user.getPersistanceId()));
				cookie.setPath("/");
				cookie.setMaxAge(ANONYMOUS_USER_ID_COOKIE_MAX_AGE);
				cookie.setHttpOnly(true);
				response.addCookie(cookie);
			}
		}
		// Reached only when this call assigned a user, so each newly assigned user may start a
		// refill. It runs outside the session lock.
		preCreateUsers();
	}

	/**
	 * Re-reads the session user from the user node and passes useCache through to the client.
	 * Returns null when the session has no user, and the session copy when the node errs, throws
	 * or returns no users.
	 */
	public static UserJson getCurrentUser(HttpServletRequest request, boolean useCache) {
		UserJson sessionUser = getSessionUser(request);
		if (sessionUser == null) {
			return null;
		}
		try {
			UserNodeGetUserResponseJson response = UserNodeServiceClient.getUser(sessionUser.getPersistanceId(),
					sessionUser.isAnonymousUser(), useCache);
			if (response != null && response.getError() == null && !response.getUserJsons().isEmpty()) {
				return response.getUserJsons().get(0);
			}
			log.error("User " + sessionUser.getPersistanceId() + " not found on the user node, using the session's copy.");
		} catch (Exception e) {
			log.error("Error getting user " + sessionUser.getPersistanceId() + ", using the session's copy.", e);
		}
		return sessionUser;
	}

	/**
	 * Uses the first organization id in the session copy's list. Unlike getCurrentUser it has no
	 * fallback and returns null for no user, an empty list, an error response or an exception.
	 */
	public static OrganizationJson getCurrentOrganization(HttpServletRequest request, boolean useCache) {
		UserJson user = getSessionUser(request);
		if (user == null || user.getOrganizationList().isEmpty()) {
			return null;
		}
		String organizationId = user.getOrganizationList().get(0);
		try {
			UserNodeGetOrganizationResponseJson response = UserNodeServiceClient.getOrganization(organizationId, useCache);
			if (response != null && response.getError() == null) {
				return response.getOrganizationJson();
			}
			log.error("Error getting organization " + organizationId + ": " + (response == null ? null : response.getError()));
		} catch (Exception e) {
			log.error("Error getting organization " + organizationId, e);
		}
		return null;
	}

	/**
	 * A session whose user logged out stays anonymous and is sent to the login page, except for the
	 * actions that sign in.
	 * 
	 * @return true when the request was redirected
	 */
	public static boolean redirectIfRequiredIfUserAnonymous(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// getSession(false) keeps this check from creating a session for a request that has none.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return false;
		}
		UserJson user = (UserJson) session.getAttribute(Constants.USER);
		if (user == null || !user.isAnonymousUser() || !user.isAnonymousAfterLogout()) {
			return false;
		}
		String uri = request.getRequestURI();
		// The login and session-expired pages pass; LOGIN_PAGE is login_register.jsp, so
		// redirecting that page to itself would loop.
		if (uri != null && (uri.contains("login_register.jsp") || uri.contains("sessionExpired.jsp"))) {
			return false;
		}
		String action = request.getParameter("action");
		// The sign-in actions pass, so a logged-out user can log in, register or reset a password.
		if (Constants.login2.equals(action) || Constants.register.equals(action)
				|| Constants.forgotPassword.equals(action)) {
			return false;
		}
		log.debug("User " + user.getPersistanceId() + " logged out, redirecting " + uri + " to " + LOGIN_PAGE);
		response.sendRedirect(LOGIN_PAGE);
		return true;
	}

	/**
	 * Updates both the session attribute and the search user state, so the two name the same user.
	 */
	public static void setSessionStateForUserAfterRegistration(HttpServletRequest request, UserJson user) {
		request.getSession().setAttribute(Constants.USER, user);
		IndexUtil.getSearchUserState(request).setUser(user);
	}

	/**
	 * Creates the default organization and its default data collection, unless the data collection exists.
	 */
	public static synchronized void setupDefaultOrganizationAndIndexDataIfNotExist() {
		// Static and synchronized, so concurrent calls run one after another. The finally block
		// clears the flag on early returns and exceptions alike.
		defaultDataSetupInProgress = true;
		try {
			if (UserNodeServiceManager.getInstance().defaultDataCollectionExists()) {
				log.info("Default organization and data collection exist.");
				return;
			}
			OrganizationJson organization = null;
			// Reuses the default organization when the node returns it; a null or error response
			// falls through to creating it.
			UserNodeGetOrganizationResponseJson getResponse = UserNodeServiceClient.getOrganization(
					Constants.DEFAULT_ORGANIZATION_ID, false);
			if (getResponse != null && getResponse.getError() == null) {
				organization = getResponse.getOrganizationJson();
			}
			if (organization == null) {
				log.info("Creating default organization " + Constants.DEFAULT_ORGANIZATION_ID);
				UserNodeCreateOrganizationResponseJson createResponse = UserNodeServiceClient.createOrganization(
						DEFAULT_ORGANIZATION_NAME, Constants.DEFAULT_ORGANIZATION_ID, false);
				if (createResponse == null || !StringUtils.isEmpty(createResponse.getError())) {
					log.error("Error creating default organization: " + (createResponse == null ? null : createResponse.getError()));
					return;
				}
				organization = createResponse.getOrganizationJson();
			}
			// Without a configured default log file, the organization stays but no data collection
			// is created.
			if (StringUtils.isEmpty(configuration.getDefaultIndexLogFile1())) {
				log.info("No defaultIndexLogFile1 configured, no default data collection created.");
				return;
			}
			log.info("Creating default data collection for organization " + organization.getId());
			List<SearchIndexTask> tasks = SearchIndexManager.getSearchIndexManager().createDefaultSearchIndex(organization);
			log.info("Default data collection indexing tasks: " + tasks);
		} catch (Exception e) {
			log.error("Error setting up the default organization and data collection", e);
		} finally {
			defaultDataSetupInProgress = false;
		}
	}

	/**
	 * request.getSession() creates a session when none exists, so a first request gets null here
	 * rather than an error.
	 */
	private static UserJson getSessionUser(HttpServletRequest request) {
		return (UserJson) request.getSession().getAttribute(Constants.USER);
	}

	/**
	 * Returns null for a missing or empty cookie, a value that fails to decrypt, an unknown user
	 * or a node error, so initializeUser moves on to its next source. The lookup asks for an
	 * anonymous user and bypasses the cache.
	 */
	private static UserJson getAnonymousUserFromCookie(HttpServletRequest request) {
		Cookie cookie = IndexUtil.getCookie(Constants.anonymousUserIdCookie, request);
		if (cookie == null || StringUtils.isEmpty(cookie.getValue())) {
			return null;
		}
		try {
			String userId = EncryptUtil.decrypt(cookie.getValue());
			UserNodeGetUserResponseJson response = UserNodeServiceClient.getUser(userId, true, false);
			if (response != null && response.getError() == null && !response.getUserJsons().isEmpty()) {
				return response.getUserJsons().get(0);
			}
			log.info("Anonymous user " + userId + " of the cookie no longer exists.");
		} catch (Exception e) {
			log.warn("Unusable anonymous user id cookie: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Creates a fresh anonymous organization, then a user inside it. Throws if either response is
	 * missing, carries an error or lacks its object, so the caller never gets a partial result.
	 */
	private static UserJson createAnonymousUser() throws Exception {
		UserNodeCreateOrganizationResponseJson organizationResponse = UserNodeServiceClient.createOrganization(
				ANONYMOUS_ORGANIZATION_NAME, true);
		if (organizationResponse == null || !StringUtils.isEmpty(organizationResponse.getError())
				|| organizationResponse.getOrganizationJson() == null) {
			throw new Exception("Error creating anonymous organization: "
					+ (organizationResponse == null ? null : organizationResponse.getError()));
		}
		String organizationId = organizationResponse.getOrganizationJson().getId();
		UserNodeCreateUserResponseJson userResponse = UserNodeServiceClient.createUser(organizationId, true, null, null,
				null, null, null, false);
		if (userResponse == null || !StringUtils.isEmpty(userResponse.getError()) || userResponse.getUserJson() == null) {
			throw new Exception("Error creating anonymous user in organization " + organizationId + ": "
					+ (userResponse == null ? null : userResponse.getError()));
		}
		return userResponse.getUserJson();
	}

	// Keeps Configuration.numberOfUsersToPreCreate anonymous users ready for new sessions, filled in the background.
	private static void preCreateUsers() {
		final int numberOfUsersToPreCreate = configuration.getNumberOfUsersToPreCreate();
		// Returns when the queue is already full or another thread holds the flag; compareAndSet
		// makes the check and the claim a single step. Example: with a target of 5 and 3 queued, a
		// thread starts and creates 2, or more if sessions poll users meanwhile.
		if (preCreatedUsers.size() >= numberOfUsersToPreCreate || !preCreatingUsers.compareAndSet(false, true)) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs until the queue size reaches the target. The first failure ends the
					// fill, and finally clears the flag so a later initializeUser can start
					// another.
					while (preCreatedUsers.size() < numberOfUsersToPreCreate) {
						preCreatedUsers.add(createAnonymousUser());
					}
					log.info("Pre-created anonymous users: " + preCreatedUsers.size());
				} catch (Exception e) {
					log.error("Error pre-creating anonymous users", e);
				} finally {
					preCreatingUsers.set(false);
				}
			}
		}, "preCreateUsersThread");
		// Daemon, so the filler thread does not keep the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
	}
}
