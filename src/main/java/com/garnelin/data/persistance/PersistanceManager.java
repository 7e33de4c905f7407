/*
 * Declares adding, updating, deleting and loading items by id and type, each scoped by an optional
 * namespace provider. DiskPersistanceManager implements it with one file per item.
 */
package com.garnelin.data.persistance;

public interface PersistanceManager {
	public StorableItem addItem(StorableItem item, NameSpaceProvider nameSpaceProvider) throws Exception;
	public void updateItem(StorableItem item, NameSpaceProvider nameSpaceProvider) throws Exception;
	public void deleteItem(String id, String type, NameSpaceProvider nameSpaceProvider) throws Exception;
	public StorableItem getItem(String id, String type, NameSpaceProvider nameSpaceProvider) throws Exception;
	public StorableItem[] getAllItems(String type, NameSpaceProvider nameSpaceProvider) throws Exception;
	public String[] getAllItemsIds(String type, NameSpaceProvider nameSpaceProvider) throws Exception;
}
