/*
 * Enumerates the three constraint kinds, FROMTO, NUMEQUALS and STREQUALS.
 */
package com.garnelin.data.input;

public enum SearchConstraintType {

	FROMTO,
	NUMEQUALS,
	STREQUALS
}
