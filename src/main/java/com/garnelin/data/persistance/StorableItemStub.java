/*
 * Stands in for a linked item inside a stored object, holding only its type and id so the manager
 * can load the real item back.
 */
package com.garnelin.data.persistance;

import com.garnelin.data.user.StorableItemImpl;

public class StorableItemStub extends StorableItemImpl{
	private String nameSpace = null;
	
	private static final long serialVersionUID = 1L;
	
	public StorableItemStub(String serializedType, String serializedPersistanceId) {
		super(serializedType);
		setPersistanceId(serializedPersistanceId);
	}
}
