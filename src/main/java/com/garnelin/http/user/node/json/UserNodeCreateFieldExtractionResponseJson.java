/*
 * Response adding a list of field id strings to UserNodeServiceResponseJson; the list starts empty
 * and is filled through its getter.
 */
package com.garnelin.http.user.node.json;

import java.util.ArrayList;
import java.util.List;

public class UserNodeCreateFieldExtractionResponseJson extends UserNodeServiceResponseJson {
	private List<String> fieldIdList = new ArrayList<String>();

	public List<String> getFieldIdList() {
		return fieldIdList;
	}
}
