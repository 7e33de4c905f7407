/*
 * Marks objects that can be serialized, cloned and stored under a type and an id.
 */
package com.garnelin.data.persistance;

import java.io.Serializable;

public interface StorableItem extends Serializable,Cloneable {
	String getPersistanceId();
	String getPersistanceType();
	void setPersistanceId(String persistanceId);
	public Object clone() throws CloneNotSupportedException;
	public long getVersion();
}
