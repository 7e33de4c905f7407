/*
 * Lists the field types; DECIMAL is its only constant.
 */
package com.garnelin.data.parser;

public enum FieldType {

	DECIMAL
}
