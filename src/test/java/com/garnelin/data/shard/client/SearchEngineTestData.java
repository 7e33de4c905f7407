package com.garnelin.data.shard.client;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.search.parser.SearchStringParserImpl;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A data collection of its own organisation on a test server, fed through the data hub as an agent feeds it, and the
 * client side of the search engine as the search application uses it.
 */
public class SearchEngineTestData {

	/**
	 * A fixed instant in milliseconds that all test data times and search ranges are offsets from,
	 * so results are reproducible.
	 */
	public static final long T = 1500000000000L;
	private TestServer server;
	private String organizationId;
	private String name;
	private String id;
	private String nameSpace;

	// The settings of the server's instance, whose searchEngines name the server itself
	public static SearchEngineProvider getProvider(TestServer server) {
		// The configuration loaded next depends on instanceName, so it is set from this server's
		// port first; "localhost:8080" gives "test8080".
		System.setProperty("instanceName", "test" + server.getHostAndPort().split(":")[1]);
		TestUtils.loadDefaultConfiguration();
		return SearchEngineLoader.getInstance().getSearchEngineProvider(null, null);
	}

	private JsonObject call(String action, String json) throws Exception {
		// The request JSON travels URL-encoded as the form field json, and the action goes in the
		// query string.
		return JsonParser.parseString(TestUtils.doPOST("json=" + URLEncoder.encode(json, "UTF-8"), "/usernode?action=" + action, server.getHostAndPort())).getAsJsonObject();
	}

	// The collection extracts the field "bytes" from "bytes=N"
	public SearchEngineTestData(TestServer server, String name) throws Exception {
		this(server, null, name);
	}

	// The collection in the given organisation, or in a new one of its own when that is null
	public SearchEngineTestData(TestServer server, String organization, String name) throws Exception {
		this.server = server;
		this.name = name;
		organizationId = organization != null ? organization
				: call("createOrganization", "{\"name\":\"" + name + "\",\"anonymous\":false}").getAsJsonObject("organizationJson").get("id").getAsString();
		JsonObject collection = call("createDataCollection", "{\"name\":\"" + name + "\",\"organizationId\":\"" + organizationId + "\"}");
		id = collection.get("dataCollectionId").getAsString();
		// the list also holds the default collection that every new organisation is given
		for (JsonElement searchIndex : collection.getAsJsonObject("organizationJson").getAsJsonArray("searchIndexList")) {
			// Keep only the name space of the collection just made, not that of the default one.
			if (searchIndex.getAsJsonObject().get("id").getAsString().equals(id)) {
				nameSpace = searchIndex.getAsJsonObject().get("indexNameSpace").getAsString();
			}
		}
		call("addExtractField", "{\"dataCollectionId\":\"" + id + "\",\"organizationId\":\"" + organizationId + "\",\"fieldInfoList\":[{\"fieldName\":\"bytes\",\"fieldRegex\":\"bytes=([0-9]+)\"}]}");
	}

	// One batch of a data source, a line a second from start; waits until the engine holds entries in all
	public void send(SearchEngineProvider provider, long entries, String dataSource, long start, String... lines) throws Exception {
		AddDataJsonHubRequest request = new AddDataJsonHubRequest();
		for (int i = 0; i < lines.length; i++) {
			DataJson data = new DataJson();
			data.setContent(lines[i]);
			// Line i is stamped start + i seconds (the third line, i = 2, at start + 2000), and
			// line numbers count from 1.
			data.setTimeInMillis(start + i * 1000);
			data.setDataSourceLineNumber(i + 1);
			request.getDataList().add(data);
		}
		Configuration configuration = Configuration.getInstance();
		DataHubClient.sendDataToHub(request, configuration.getMainDataHubService(), EncryptUtil.getAuthToken(organizationId), name, dataSource,
				HttpClientConnectionManager.dataHubClient, "INDEXFILE", configuration.isEncryptHubData(), configuration.isGzipHubData());
		// The count is of the whole collection, not of this batch, so callers pass the running
		// total, such as 120, then 125, then 130. It waits at most 100 × 100 ms = 10 s and returns
		// without failing if the count is never reached.
		for (int n = 0; n < 100 && SearchEngineClientManager.getInstance().getSearchIndexInfo(nameSpace, id, provider).getNumEntries() < entries; n++) {
			Thread.sleep(100);
		}
	}

	public String getId() {
		return id;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public SearchQuery getQuery(String searchString, long start, long end) {
		SearchQuery query = new SearchQuery(SearchStringParserImpl.getInstance().parseSearchString(searchString), start, end, "session");
		query.setIndexId(id);
		query.setNamespace(nameSpace);
		// Five bars keep the chart data small and its counts fixed.
		query.setNumberOfBarsOnChart(5);
		return query;
	}

	// Asks again under the same search instance until every shard has answered, as the chart data requests do
	public static MergedChartData search(SearchEngineProvider provider, SearchQuery query, String searchInstanceId) throws InterruptedException {
		MergedChartData chartData = SearchEngineClientManager.getInstance().doSearch(query, provider, searchInstanceId, new ArrayList<SearchQueryTrail>());
		// Up to 50 more tries 100 ms apart, about 5 s. The last answer is returned even if it is
		// still incomplete, and each call gets a fresh trail list.
		for (int n = 0; n < 50 && !chartData.isAllDataPopulated(); n++) {
			Thread.sleep(100);
			chartData = SearchEngineClientManager.getInstance().doSearch(query, provider, searchInstanceId, new ArrayList<SearchQueryTrail>());
		}
		return chartData;
	}
}
