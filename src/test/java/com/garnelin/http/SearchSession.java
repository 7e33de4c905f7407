/*
 * Runs a series of HTTP requests against a TestServer as one browser session of the search
 * application, with its own client and cookie store so that every request through it carries the
 * same anonymous-user cookie. post and json send form fields to /search, while the other methods
 * also call /usernode and /engine and parse the replies with Gson. getUserId decrypts the
 * anonymous-user cookie, and getUser, getOrganizationId and everything built on them depend on it.
 * That cookie can only have arrived through an earlier request made with this session's client.
 */
package com.garnelin.http;

import com.garnelin.data.util.Constants;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * A browser session of the search application: one cookie store, so that the session keeps its anonymous user.
 * The server is started with enableAnonymousUserIdCookie=true, whose cookie tells the user's id.
 */
public class SearchSession {

	private final TestServer server;
	/**
	 * Registered with the client below, so cookies the server sets are kept here and read back by
	 * getUserId.
	 */
	private final BasicCookieStore cookies = new BasicCookieStore();
	/**
	 * Each SearchSession builds its own client around its own store, so two sessions on one server
	 * keep separate cookies.
	 */
	private final CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookies)
			.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD).build()).build();

	public SearchSession(TestServer server) {
		this.server = server;
	}

	/**
	 * Pairs arguments as name, value, name, value in call order, for example ("a","1","b","2")
	 * gives {a=1, b=2}; an odd count throws ArrayIndexOutOfBoundsException on the last name, and a
	 * repeated name keeps its first position but takes the later value.
	 */
	private static Map<String, String> map(String... namesAndValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int n = 0; n < namesAndValues.length; n += 2) {
			params.put(namesAndValues[n], namesAndValues[n + 1]);
		}
		return params;
	}

	public String post(String action, String... namesAndValues) throws Exception {
		// The action goes into the query string as given, the pairs go as form fields, and the
		// session client sends the stored cookies along.
		return IndexUtil.doPOST(map(namesAndValues), "/search?action=" + action, server.getHostAndPort(), client);
	}

	public JsonObject json(String action, String... namesAndValues) throws Exception {
		// The reply must be a JSON object, otherwise getAsJsonObject throws IllegalStateException.
		return JsonParser.parseString(post(action, namesAndValues)).getAsJsonObject();
	}

	public String getUserId() {
		// Returns the decrypted value of the first cookie with the anonymous-user name, or null
		// when no such cookie has been stored yet.
		for (Cookie cookie : cookies.getCookies()) {
			if (cookie.getName().equals(Constants.anonymousUserIdCookie)) {
				return EncryptUtil.decrypt(cookie.getValue());
			}
		}
		return null;
	}

	public JsonObject getUser() throws Exception {
		// The id is wrapped as a one-element JSON array and URL-encoded. It is posted with
		// TestUtils.doPOST, which is not given the session client, and only the first entry of
		// userJsons is returned.
		return JsonParser.parseString(TestUtils.doPOST("userIds=" + URLEncoder.encode("[\"" + getUserId() + "\"]", "UTF-8"),
				"/usernode?action=userNodeGetUser&isAnonymous=true", server.getHostAndPort()))
				.getAsJsonObject().getAsJsonArray("userJsons").get(0).getAsJsonObject();
	}

	public String getOrganizationId() throws Exception {
		// Each call fetches the user again, so every method below that needs the organisation
		// costs at least one extra request.
		return getUser().getAsJsonArray("organizationList").get(0).getAsString();
	}

	// the user node's dashboardOperation, as DashboardManagerClient calls it
	public JsonObject dashboardOperation(String operation, String json) throws Exception {
		// Looks up the organisation on each call, then posts the operation and its JSON through
		// the session client.
		return JsonParser.parseString(IndexUtil.doPOST(map("json", json, "organizationId", getOrganizationId(), "operation", operation),
				"/usernode?action=dashboardOperation", server.getHostAndPort(), client)).getAsJsonObject();
	}

	public File getUploadFolder() throws Exception {
		return new File(server.getBaseFolder(), "DataFileUpload/anonymous/" + getOrganizationId());
	}

	// the collection, by id or name, as the user node keeps it for the session's organisation
	public JsonObject getDataCollection(String idOrName) throws Exception {
		// Fetches the organisation with an empty json field and scans its searchIndexList,
		// returning the first collection whose id or name equals the argument, or null when none
		// does.
		for (JsonElement index : JsonParser.parseString(TestUtils.doPOST("json=", "/usernode?action=getOrganization&organizationId="
				+ getOrganizationId(), server.getHostAndPort())).getAsJsonObject().getAsJsonObject("organizationJson").getAsJsonArray("searchIndexList")) {
			JsonObject collection = index.getAsJsonObject();
			if (collection.get("id").getAsString().equals(idOrName) || collection.get("name").getAsString().equals(idOrName)) {
				return collection;
			}
		}
		return null;
	}

	private String getNameSpace(String dataCollectionId) throws Exception {
		// A collection that getDataCollection cannot find returns null here, so this throws
		// NullPointerException.
		return getDataCollection(dataCollectionId).get("indexNameSpace").getAsString();
	}

	// the collection's shards, as SearchEngineImpl asks the search engine for them
	public List<String> getShardIds(String dataCollectionId) throws Exception {
		List<String> shardIds = new ArrayList<String>();
		// The request JSON is assembled by string concatenation, and the namespace lookup adds two
		// more requests before it is sent.
		JsonObject index = JsonParser.parseString(IndexUtil.doPOST(map("json", "{\"dataCollectionId\":\"" + dataCollectionId
				+ "\",\"nameSpace\":\"" + getNameSpace(dataCollectionId) + "\"}"), "/engine/?action=getSearchEngineIndex",
				server.getHostAndPort(), client)).getAsJsonObject();
		for (JsonElement shard : index.getAsJsonArray("serverShardInfos")) {
			shardIds.add(shard.getAsJsonObject().get("shardId").getAsString());
		}
		return shardIds;
	}

	/** The number of lines in the collection's shards that hold the keyword, as SearchEngineImpl searches a shard */
	public int countOnEngine(String dataCollectionId, String keyword) throws Exception {
		int count = 0;
		for (String shardId : getShardIds(dataCollectionId)) {
			// The search runs synchronously from epoch 0 to one day (86400000 ms) past now. Its
			// searchInstanceId takes a fresh nanoTime value, so each shard's search gets its own
			// instance.
			String search = "{\"shardId\":\"" + shardId + "\",\"namespace\":\"" + getNameSpace(dataCollectionId)
					+ "\",\"searchIndexId\":\"" + dataCollectionId + "\",\"searchTerm\":\"" + keyword + "\",\"startDateMillis\":0,\"endDateMillis\":"
					+ (System.currentTimeMillis() + 86400000L) + ",\"doSynchronousSearch\":true,\"searchInstanceId\":\"t" + System.nanoTime()
					+ "\",\"sessionId\":\"test\",\"numberOfBarsOnChart\":-1}";
			JsonObject chartDataShard = JsonParser.parseString(IndexUtil.doPOST(map("json", search), "/engine/?action=search",
					server.getHostAndPort(), client)).getAsJsonObject().getAsJsonObject("chartDataShard");
			// a shard that is still being created answers without chart data: nothing counted yet
			count += chartDataShard == null ? 0 : chartDataShard.get("resultCount").getAsInt();
		}
		// The sum over all shards, which is 0 when the engine lists no shards.
		return count;
	}
}
