/*
 * Request body naming an organization, a data collection and a list of field ids. The id list
 * starts empty and has no setter, so callers add ids through getFieldIds; if none are added it is
 * sent empty.
 */
package com.garnelin.http.user.node.json;

import java.util.ArrayList;
import java.util.List;

public class UserNodeDeleteFieldExtractionRequestJson extends UserNodeServiceRequestJson {
	private String organizationId;
	private String dataCollectionId;
	private List<String> fieldIds = new ArrayList<String>();

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	public void setDataCollectionId(String dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}

	public List<String> getFieldIds() {
		return fieldIds;
	}
}
