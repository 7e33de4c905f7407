/*
 * Carries an update for a storable item: the same id, namespace and type keys used to locate it,
 * plus the new item content.
 */
package com.garnelin.http.user.node.storable;

public class UpdateStorableItemRequestJson {

	private String persistanceId;
	private String nameSpace;
	private String persistanceType;
	/**
	 * The item arrives as a raw JSON string and is neither parsed nor checked here.
	 */
	private String itemJson;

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

	public String getItemJson() {
		return itemJson;
	}

	public void setItemJson(String itemJson) {
		this.itemJson = itemJson;
	}

}
