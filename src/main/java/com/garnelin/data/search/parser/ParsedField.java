/*
 * A serializable field with a name and a display name. equals, hashCode and toString are all built
 * from these two fields, so the class can serve in hash-based collections.
 */
package com.garnelin.data.search.parser;

import java.io.Serializable;

public class ParsedField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Starts at 1 and folds in each field as result * 31 + hash, using 0 for a null field.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ParsedField other = (ParsedField) obj;
		// Null-aware comparison of each field in turn: two nulls match, and a null against a
		// non-null does not.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!displayName.equals(other.displayName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ParsedField [name=" + name + ", displayName=" + displayName + "]";
	}

}
