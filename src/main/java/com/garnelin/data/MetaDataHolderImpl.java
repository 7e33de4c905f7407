/*
 * TreeMap-backed, Serializable MetaDataHolder, so its keys iterate in sorted order.
 */
package com.garnelin.data;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class MetaDataHolderImpl implements MetaDataHolder, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Replaces the map with the caller's instance, so later additions write into that map.
	 */
	public void setMetaDataMap(Map<String, String> metaData)
	{
		this.metaData = metaData;
	}

	private Map<String, String> metaData = new TreeMap<String, String>();


	@Override
	public void addMetaData(String key, String value)
	{
		// Adding an existing key overwrites its value; with natural ordering, a null key makes
		// TreeMap throw NullPointerException.
		metaData.put(key, value);	
	}


	@Override
	public String getMetaData(String key)
	{
		return metaData.get(key);
	}


	/**
	 * Returns the live map, so changes made through it are seen by getMetaData.
	 */
	public Map<String, String> getMetaDataMap()
	{
		return metaData;
	}

}
