/*
 * User-update request payload made of the create-user fields plus three flags that mark which
 * parts of the user an update covers.
 */
package com.garnelin.http.user.node.json;

public class UserNodeUpdateUserRequestJson extends UserNodeCreateUserRequestJson {
	/**
	 * Each flag is false unless set, so a part left unset counts as not being updated.
	 */
	private boolean basicInfoUpdate;
	private boolean basicPermissionsUpdate;
	private boolean dataCollectionAssignmentUpdate;
	
	public boolean isBasicInfoUpdate() {
		return basicInfoUpdate;
	}
	public void setBasicInfoUpdate(boolean basicInfoUpdate) {
		this.basicInfoUpdate = basicInfoUpdate;
	}
	public boolean isBasicPermissionsUpdate() {
		return basicPermissionsUpdate;
	}
	public void setBasicPermissionsUpdate(boolean basicPermissionsUpdate) {
		this.basicPermissionsUpdate = basicPermissionsUpdate;
	}
	public boolean isDataCollectionAssignmentUpdate() {
		return dataCollectionAssignmentUpdate;
	}
	public void setDataCollectionAssignmentUpdate(
			boolean dataCollectionAssignmentUpdate) {
		this.dataCollectionAssignmentUpdate = dataCollectionAssignmentUpdate;
	}
	
}
