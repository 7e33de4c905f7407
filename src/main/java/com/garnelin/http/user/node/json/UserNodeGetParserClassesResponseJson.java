/*
 * Response carrying a list of class names and a list of byte arrays, both empty at construction
 * and filled through their getters.
 */
package com.garnelin.http.user.node.json;

import java.util.ArrayList;
import java.util.List;

public class UserNodeGetParserClassesResponseJson extends UserNodeServiceResponseJson {
	private List<String> classNames = new ArrayList<String>();
	private List<byte[]> parserClasses = new ArrayList<byte[]>();

	public List<String> getClassNames() {
		return classNames;
	}

	public List<byte[]> getParserClasses() {
		return parserClasses;
	}
}
