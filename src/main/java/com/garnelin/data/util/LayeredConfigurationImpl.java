package com.garnelin.data.util;

import java.util.ArrayList;
import java.util.List;

public class LayeredConfigurationImpl {

	// Property files on the classpath, in the order they are applied: later layers override earlier ones
	private List<String> layeredConfigurationFiles = new ArrayList<String>();

	public void addLayedPropertyFile(String fileName) {
		layeredConfigurationFiles.add(fileName);
	}

	public List<String> getLayeredConfigurationFiles() {
		// Returns the list itself, not a copy; changes made through it alter which files get
		// loaded.
		return layeredConfigurationFiles;
	}

	// Called once all layers have been applied
	public void configurationLoaded() {
	}
}
