/*
 * Applies classpath property files, in list order, either to a bean through its public
 * one-argument setters or to a map. getLayerFiles puts an instance-specific file right after each
 * named file, so instance layers and later-listed files are applied last and win. The bean path
 * loads each layer as Properties and converts each trimmed value to the setter's parameter type.
 * The map path reads files line by line, so repeated keys and comma-separated values become lists.
 */
package com.garnelin.data.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class LayeredConfigurationManager {

	static Logger log = Logger.getLogger(LayeredConfigurationManager.class);

	public static void initializeLayeredConfiguration(Object bean, LayeredConfigurationImpl layeredConfiguration) {
		initializeLayeredConfiguration(bean, layeredConfiguration.getLayeredConfigurationFiles());
		layeredConfiguration.configurationLoaded();
	}

	public static void initializeLayeredConfiguration(Object bean, List<String> configurationFiles) {
		Map<String, Method> setters = new HashMap<String, Method>();
		for (Method method : bean.getClass().getMethods()) {
			if (method.getName().startsWith("set") && method.getParameterTypes().length == 1) {
				// Keys match setters without regard to case: maxSize, MAXSIZE and maxsize all
				// reach setMaxSize.
				setters.put(method.getName().substring(3).toLowerCase(), method);
			}
		}
		for (Properties layer : loadLayers(configurationFiles)) {
			for (String key : layer.stringPropertyNames()) {
				Method setter = setters.get(key.toLowerCase());
				if (setter == null) {
					log.debug("No setter for configuration key:" + key);
					continue;
				}
				try {
					// A value that cannot be converted or set, such as "abc" for an int setter, is
					// logged and skipped; the remaining keys are still applied.
					setter.invoke(bean, convert(layer.getProperty(key).trim(), setter.getParameterTypes()[0]));
				} catch (Exception e) {
					log.error("Could not set configuration key:" + key + " value:" + layer.getProperty(key), e);
				}
			}
		}
	}

	public static void initializeLayeredConfiguration(Map<String, Object> configuration, List<String> configurationFiles) {
		for (String fileName : configurationFiles) {
			for (String layerFile : getLayerFiles(fileName)) {
				URL url = Thread.currentThread().getContextClassLoader().getResource(layerFile);
				if (url == null) {
					continue;
				}
				// Read line by line: a key that repeats within a file becomes a List
				Map<String, List<String>> layer = new HashMap<String, List<String>>();
				try (InputStream in = url.openStream()) {
					String entry = "";
					// Lines ending in a backslash are collected until the entry ends, and the
					// joined text is then parsed by Properties, which handles the continuation;
					// comment and blank lines yield no keys.
					for (String line : IOUtils.readLines(in, "UTF-8")) {
						entry = entry + line + "\n";
						if (line.endsWith("\\")) {
							continue; // continuation line
						}
						Properties lineProperty = new Properties();
						lineProperty.load(new StringReader(entry));
						entry = "";
						for (String key : lineProperty.stringPropertyNames()) {
							// For a file holding "host=a" and later "host=b, c", host collects the
							// parts a, b and " c".
							if (!layer.containsKey(key)) {
								layer.put(key, new ArrayList<String>());
							}
							// the parts are kept as they are written, so that a value can be joined back (see DataListenerManager)
							layer.get(key).addAll(Arrays.asList(lineProperty.getProperty(key).split(",")));
						}
					}
				} catch (IOException e) {
					log.error("Could not read configuration file:" + url, e);
				}
				for (Map.Entry<String, List<String>> entry : layer.entrySet()) {
					// One part is stored as a String and more as a List: "name=x" gives "x",
					// "hosts=a,b" gives [a, b] and "empty=" gives "". A later layer replaces a
					// key's whole value; lists are not merged across layers.
					if (entry.getValue().size() == 1) {
						configuration.put(entry.getKey(), entry.getValue().get(0));
					} else {
						configuration.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
	}

	// A file name.properties is followed by the layer of the instance named by the system property instanceName: name.<instanceName>.properties
	private static List<String> getLayerFiles(String fileName) {
		List<String> layerFiles = new ArrayList<String>();
		layerFiles.add(fileName);
		String instanceName = System.getProperty("instanceName");
		// With instanceName "eu", app.properties yields app.properties then app.eu.properties; a
		// name without the .properties ending, or an unset instanceName, yields the file alone.
		if (instanceName != null && fileName.endsWith(".properties")) {
			String instanceFile = fileName.substring(0, fileName.length() - ".properties".length()) + "." + instanceName + ".properties";
			if (!layerFiles.contains(instanceFile)) {
				layerFiles.add(instanceFile);
			}
		}
		return layerFiles;
	}

	private static List<Properties> loadLayers(List<String> configurationFiles) {
		List<Properties> layers = new ArrayList<Properties>();
		for (String fileName : configurationFiles) {
			for (String layerFile : getLayerFiles(fileName)) {
				URL url = Thread.currentThread().getContextClassLoader().getResource(layerFile);
				if (url == null) {
					log.debug("Configuration layer not found:" + layerFile);
					continue;
				}
				log.info("Loading configuration layer:" + url);
				Properties properties = new Properties();
				try (InputStream in = url.openStream()) {
					properties.load(in);
				} catch (IOException e) {
					log.error("Could not read configuration file:" + url, e);
				}
				layers.add(properties);
			}
		}
		return layers;
	}

	private static List<String> split(String value) {
		List<String> values = new ArrayList<String>();
		// Parts are trimmed and empty ones dropped: "a, ,b " becomes [a, b].
		for (String part : value.split(",")) {
			if (part.trim().length() > 0) {
				values.add(part.trim());
			}
		}
		return values;
	}

	private static Object convert(String value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(value);
		} else if (type == long.class || type == Long.class) {
			return Long.parseLong(value);
		} else if (type == boolean.class || type == Boolean.class) {
			// Only "true", in any letter case, converts to true; "yes" gives false.
			return Boolean.parseBoolean(value);
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(value);
		} else if (List.class.isAssignableFrom(type)) {
			// List parameters get an ArrayList of Strings; any unlisted type gets the raw String,
			// and if the setter rejects it, the caller logs the error.
			return split(value);
		}
		return value;
	}
}
