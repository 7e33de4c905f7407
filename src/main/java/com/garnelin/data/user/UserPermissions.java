/*
 * Serializable holder of a user's permission flags and the names of the data collections the user
 * may access.
 */
package com.garnelin.data.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserPermissions implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * By default a new user has admin rights, access to new data collections and the right to add
	 * or remove data, but no super admin rights.
	 */
	private boolean admin = true;
	private boolean superAdmin = false;
	private boolean provideAccessToNewDataCollections = true;
	private boolean addRemoveData = true;
	/**
	 * Starts empty. The setter stores the given list itself, and the getter returns that same
	 * list, so changes made through it alter these permissions.
	 */
	private List<String> dataCollectionsAccessable = new ArrayList<String>();

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isProvideAccessToNewDataCollections() {
		return provideAccessToNewDataCollections;
	}

	public void setProvideAccessToNewDataCollections(boolean provideAccessToNewDataCollections) {
		this.provideAccessToNewDataCollections = provideAccessToNewDataCollections;
	}

	public boolean isAddRemoveData() {
		return addRemoveData;
	}

	public void setAddRemoveData(boolean addRemoveData) {
		this.addRemoveData = addRemoveData;
	}

	public List<String> getDataCollectionsAccessable() {
		return dataCollectionsAccessable;
	}

	public void setDataCollectionsAccessable(List<String> dataCollectionsAccessable) {
		this.dataCollectionsAccessable = dataCollectionsAccessable;
	}

	public boolean isSuperAdmin() {
		return superAdmin;
	}

	public void setSuperAdmin(boolean superAdmin) {
		this.superAdmin = superAdmin;
	}
}
