/*
 * Request body for deleting a stored item, filled by Gson from the "json" parameter. The id,
 * namespace and type together name the item, and any field left out of the JSON stays null.
 */
package com.garnelin.http.user.node.storable;

public class DeleteStorableItemRequestJson {
	
	private String persistanceId;
	
	private String nameSpace;
	
	private String persistanceType;

	public String getPersistanceId() {
		return persistanceId;
	}

	public void setPersistanceId(String persistanceId) {
		this.persistanceId = persistanceId;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getPersistanceType() {
		return persistanceType;
	}

	public void setPersistanceType(String persistanceType) {
		this.persistanceType = persistanceType;
	}

}
