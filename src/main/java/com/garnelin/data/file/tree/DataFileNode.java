/*
 * Base for data file tree nodes, holding a display name, a FilePath and string metadata.
 */
package com.garnelin.data.file.tree;

import com.garnelin.data.MetaDataHolder;
import com.garnelin.data.file.FilePath;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public abstract class DataFileNode implements Node,Serializable,MetaDataHolder{


	private String name;
	private FilePath path;
	/**
	 * A TreeMap keeps keys sorted, and adding a repeated key overwrites the earlier value. Under
	 * natural ordering, a null key makes put and get throw NullPointerException.
	 */
	private Map<String,String> metaData = new TreeMap<String, String>();
	
	public DataFileNode(String name, FilePath path) {
		this.name = name;
		this.path = path;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public FilePath getFilePath() {
		return path;
	}

	@Override
	public void addMetaData(String key, String value) {
		metaData.put(key, value);		
	}

	@Override
	public String getMetaData(String key) {		
		return metaData.get(key);
	}
	
}
