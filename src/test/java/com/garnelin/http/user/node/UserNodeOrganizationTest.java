/*
 * Checks that an organisation created and renamed through /usernode is still there after a stop
 * and start of the same TestServer. JSON is posted as a URL-encoded "json" form field, and Gson
 * maps the replies onto the response classes. After the restart a new organisation must get a
 * different id without touching the first one, and an update to an unknown id must return a fixed
 * error body. A finally block stops the server even when an assertion fails.
 */
package com.garnelin.http.user.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.Gson;
import com.garnelin.http.user.node.json.UserNodeCreateOrganizationResponseJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;

import java.net.URLEncoder;

import org.junit.Test;

public class UserNodeOrganizationTest {

	private Gson gson = new Gson();

	private String post(TestServer server, String action, String json) throws Exception {
		// URL-encoding keeps the quotes and braces intact as a form value, e.g. {"a":1} goes out
		// as %7B%22a%22%3A1%7D.
		return TestUtils.doPOST("json=" + URLEncoder.encode(json, "UTF-8"), "/usernode?action=" + action, server.getHostAndPort());
	}

	@Test
	public void organizationIsCreatedChangedAndSurvivesARestart() throws Exception {
		TestServer server = new TestServer().start();
		try {
			UserNodeCreateOrganizationResponseJson created = gson.fromJson(
					post(server, "createOrganization", "{\"name\":\"Shrimp Farm\",\"anonymous\":false}"), UserNodeCreateOrganizationResponseJson.class);
			// A successful create leaves the error field null.
			assertNull(created.getError());
			String id = created.getOrganizationJson().getId();

			post(server, "updateOrganization", "{\"organizationId\":\"" + id + "\",\"name\":\"Prawn Farm\"}");
			// Stopping and starting the same instance means the read below can only see what the
			// server kept across the restart.
			server.stop();
			server.start();

			UserNodeGetOrganizationResponseJson read = gson.fromJson(
					TestUtils.doPOST("json=", "/usernode?action=getOrganization&organizationId=" + id, server.getHostAndPort()),
					UserNodeGetOrganizationResponseJson.class);
			assertEquals("Prawn Farm", read.getOrganizationJson().getName());

			// an organisation made after the restart gets an id of its own and leaves the first one as it was
			String secondId = gson.fromJson(post(server, "createOrganization", "{\"name\":\"Crab Farm\",\"anonymous\":false}"),
					UserNodeCreateOrganizationResponseJson.class).getOrganizationJson().getId();
			assertNotEquals(id, secondId);
			read = gson.fromJson(TestUtils.doPOST("json=", "/usernode?action=getOrganization&organizationId=" + id, server.getHostAndPort()),
					UserNodeGetOrganizationResponseJson.class);
			assertEquals("Prawn Farm", read.getOrganizationJson().getName());
			// The whole reply body is compared, not only an error field.
			assertEquals("{\"error\":\"Error updating organization\"}", post(server, "updateOrganization", "{\"organizationId\":\"none\",\"name\":\"x\"}"));
		} finally {
			server.stop();
		}
	}
}
