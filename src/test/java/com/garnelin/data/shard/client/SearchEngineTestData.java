package com.garnelin.data.shard.client;

import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.parser.ParsedDataField;
import com.garnelin.data.search.parser.SearchStringParserImpl;
import com.garnelin.server.TestServer;
import com.garnelin.test.TestUtils;

import java.util.ArrayList;

/**
 * The client side of the search engine as the ingest and search nodes use it, pointed at a test server's /engine.
 */
public class SearchEngineTestData {

	public static final long T = 1500000000000L;

	// The settings of the server's instance, whose searchEngines name the server itself
	public static SearchEngineProvider getProvider(TestServer server) {
		System.setProperty("instanceName", "test" + server.getHostAndPort().split(":")[1]);
		TestUtils.loadDefaultConfiguration();
		return SearchEngineLoader.getInstance().getSearchEngineProvider(null, null);
	}

	public static String getNameSpace(String collection) {
		return "/false/org/" + collection;
	}

	// One batch of a data source, a line a second from start, "name=number" words as extracted fields: as DataInjestThread sends it
	public static long index(SearchEngineProvider provider, String collection, String dataSourceId, long start, String... lines) throws Exception {
		DataToAdd dataToAdd = new DataToAdd();
		dataToAdd.setDataCollectionId(collection);
		dataToAdd.setDataCollectionName(collection);
		dataToAdd.setNameSpace(getNameSpace(collection));
		dataToAdd.setDataSourceId(dataSourceId);
		dataToAdd.setIndexMainDisk("maindisk");
		dataToAdd.setMaxShardsPerTimeInterval(2);
		for (int i = 0; i < lines.length; i++) {
			DataEvent event = new DataEvent();
			event.setContent(lines[i]);
			event.setDataSourceLineNumber(i + 1);
			event.setDataEntryIdNumber(start + i * 1000);
			event.setTapeEntryNumber(i + 1);
			for (String word : lines[i].split(" ")) {
				if (word.matches("\\w+=\\d+")) {
					ParsedDataField field = new ParsedDataField();
					field.setFieldName(word.split("=")[0]);
					field.setFieldValue(word.split("=")[1]);
					event.getDataFields().add(field);
				}
			}
			dataToAdd.getLogDataList().add(event);
		}
		return SearchEngineClientManager.getInstance().addDataToSearch(dataToAdd, provider, null);
	}

	public static SearchQuery getQuery(String collection, String searchString, long start, long end) {
		SearchQuery query = new SearchQuery(SearchStringParserImpl.getInstance().parseSearchString(searchString), start, end, "session");
		query.setIndexId(collection);
		query.setNamespace(getNameSpace(collection));
		query.setNumberOfBarsOnChart(5);
		return query;
	}

	// Asks again under the same search instance until every shard has answered, as the chart data requests do
	public static MergedChartData search(SearchEngineProvider provider, SearchQuery query, String searchInstanceId) throws InterruptedException {
		MergedChartData chartData = SearchEngineClientManager.getInstance().doSearch(query, provider, searchInstanceId, new ArrayList<SearchQueryTrail>());
		for (int n = 0; n < 50 && !chartData.isAllDataPopulated(); n++) {
			Thread.sleep(100);
			chartData = SearchEngineClientManager.getInstance().doSearch(query, provider, searchInstanceId, new ArrayList<SearchQueryTrail>());
		}
		return chartData;
	}
}
