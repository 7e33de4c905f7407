/*
 * Serializable id-and-name pair describing a data source. Equality needs the very same class and
 * equal id and name, with null matching null, and the hash covers the same two fields, so
 * hash-based collections treat equal pairs as one.
 */
package com.garnelin.http.user.node.searchHistory;

import java.io.Serializable;
import java.util.Objects;

public class SearchHistoryDataSourceInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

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

	// SearchHistory.equalsCustom compares the lists of these to drop repeated searches
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SearchHistoryDataSourceInfo other = (SearchHistoryDataSourceInfo) obj;
		return Objects.equals(id, other.id) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name);
	}
}
