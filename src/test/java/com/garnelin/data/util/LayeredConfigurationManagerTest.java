/*
 * Adds LayerTest.properties as an extra layer and merges the layers into the Configuration
 * singleton, using the instance name "layertest". It then checks values set by the layers, a value
 * left from the defaults, and fields that configurationLoaded derives. The second test merges the
 * same file into a plain map.
 */
package com.garnelin.data.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnelin.perf.PerformanceMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LayeredConfigurationManagerTest {

	@Test
	public void laterLayersOverrideEarlierOnesAndTheInstanceLayerComesLast() {
		// The instance name selects the instance layer, which is applied last.
		System.setProperty("instanceName", "layertest");
		Configuration configuration = Configuration.getInstance();
		configuration.addLayedPropertyFile("LayerTest.properties");
		LayeredConfigurationManager.initializeLayeredConfiguration(configuration, configuration);

		// 88 and "layerTestNode" come from later layers that override the defaults.
		assertEquals(88, configuration.getLogDataPageSize());
		assertEquals("layerTestNode", configuration.getNodeName());
		assertEquals(Arrays.asList("hostA:1001", "hostB:1002"), configuration.getSearchEngines());
		// from the defaults layer, which no later layer sets
		assertTrue(configuration.getThreadsDashboardRefreshThreadPool() > 0);
		// configurationLoaded() ran
		assertEquals(configuration.getBaseFolder() + "/SearchIndex", configuration.getIndexPath());
		assertTrue(PerformanceMonitor.isEnabled());
	}

	@Test
	public void mapValuesWithCommasBecomeLists() {
		Map<String, Object> map = new HashMap<String, Object>();
		List<String> files = new ArrayList<String>();
		files.add("LayerTest.properties");
		LayeredConfigurationManager.initializeLayeredConfiguration(map, files);

		// The searchEngines value comes back as a list of two entries, while
		// enablePerformanceMonitor stays the string "true".
		assertEquals(Arrays.asList("hostA:1001", "hostB:1002"), map.get("searchEngines"));
		assertEquals("true", map.get("enablePerformanceMonitor"));
	}
}
