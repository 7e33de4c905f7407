/*
 * A StorableItem implementation with a persistence id, a type and a version. The type is fixed by
 * the constructor and has no setter.
 */
package com.garnelin.data.user;

import com.garnelin.data.persistance.StorableItem;

public class StorableItemImpl implements StorableItem {
	private static final long serialVersionUID = 1L;
	private String persistanceId;
	private String persistanceType;
	private long version;

	public StorableItemImpl(String persistanceType) {
		this.persistanceType = persistanceType;
	}

	@Override
	public String getPersistanceId() {
		return persistanceId;
	}

	@Override
	public void setPersistanceId(String persistanceId) {
		this.persistanceId = persistanceId;
	}

	@Override
	public String getPersistanceType() {
		return persistanceType;
	}

	@Override
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * Delegates to Object.clone, which copies the fields one by one and throws
	 * CloneNotSupportedException unless the class is Cloneable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
