/*
 * Wraps one item so that the manager's single-property stub pass can stub a list element: after
 * that pass, getStorableItem returns the stub that replaces the element.
 */
package com.garnelin.data.persistance;

import com.garnelin.data.user.StorableItemImpl;

public class DiskPersistanceManagerTemporaryStorableItem extends StorableItemImpl{
	private StorableItem storableItem;
	
	private static final long serialVersionUID = 1L;
	
	public DiskPersistanceManagerTemporaryStorableItem(StorableItem itemToWrap) {
		super("diskPersistTemporary");
		storableItem = itemToWrap;
	}

	public StorableItem getStorableItem() {
    	return storableItem;
    }

	public void setStorableItem(StorableItem storableItem) {
    	this.storableItem = storableItem;
    }
}
