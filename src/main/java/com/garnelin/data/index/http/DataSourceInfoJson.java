/*
 * Builds the parent class of the same simple name from an id, a name and a type by calling its
 * setters.
 */
package com.garnelin.data.index.http;

public class DataSourceInfoJson extends com.garnelin.http.user.node.json.DataSourceInfoJson {

	public DataSourceInfoJson(String id, String name, String type) {
		setId(id);
		setName(name);
		setType(type);
	}
}
