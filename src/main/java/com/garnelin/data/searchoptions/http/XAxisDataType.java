/*
 * Kinds of value in which a collection's range numbers are expressed.
 */
package com.garnelin.data.searchoptions.http;

public enum XAxisDataType {

	DATE,

	DAYS,

	HOURS,

	MINUTES,

	SECONDS,

	MILLISECONDS,

	NUMBER
}
