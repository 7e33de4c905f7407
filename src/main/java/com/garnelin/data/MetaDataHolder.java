/*
 * String metadata that is attached and read back by key.
 */
package com.garnelin.data;

public interface MetaDataHolder
{
	public void addMetaData(String key, String value);
	public String getMetaData(String key);
}
