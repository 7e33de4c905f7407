/*
 * An immutable, serializable search constraint holding a type, a start value, an end value, a
 * single value and a property name, all set once by the constructor. createClone, equals and
 * hashCode each cover all five fields, so equal constraints also hash alike.
 */
package com.garnelin.data.input;

import java.io.Serializable;

public class SearchConstraint implements Serializable {

	private static final long serialVersionUID = 1L;

	private SearchConstraintType type;
	private String startVal;
	private String endVal;
	private String value;
	private String propertyName;

	public SearchConstraint(SearchConstraintType type, String startVal, String endVal, String value,
			String propertyName) {
		this.type = type;
		this.startVal = startVal;
		this.endVal = endVal;
		this.value = value;
		this.propertyName = propertyName;
	}

	/**
	 * Builds a new instance from the same five references; the fields cannot change, so the clone
	 * and the original stay equal.
	 */
	public SearchConstraint createClone() {
		return new SearchConstraint(type, startVal, endVal, value, propertyName);
	}

	public SearchConstraintType getType() {
		return type;
	}

	public String getStartVal() {
		return startVal;
	}

	public String getEndVal() {
		return endVal;
	}

	public String getValue() {
		return value;
	}

	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds each field in order as result * 31 + hash, with 0 for null. With every field null
		// the result is 31^5 = 28629151.
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((startVal == null) ? 0 : startVal.hashCode());
		result = prime * result + ((endVal == null) ? 0 : endVal.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((propertyName == null) ? 0 : propertyName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SearchConstraint other = (SearchConstraint) obj;
		// The type is compared by reference and the strings by content through equalValues, so two
		// nulls count as equal.
		return type == other.type && equalValues(startVal, other.startVal) && equalValues(endVal, other.endVal)
				&& equalValues(value, other.value) && equalValues(propertyName, other.propertyName);
	}

	/**
	 * Null-aware string comparison: true when both are null, false when only one is null,
	 * otherwise String.equals.
	 */
	private static boolean equalValues(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return "SearchConstraint [type=" + type + ", propertyName=" + propertyName + ", value=" + value + ", startVal="
				+ startVal + ", endVal=" + endVal + "]";
	}

}
