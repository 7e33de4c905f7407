/*
 * Serializable id, name and type triple describing a data source, with plain accessors and no
 * checks.
 */
package com.garnelin.http.user.node.json;

import java.io.Serializable;

public class DataSourceInfoJson implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
