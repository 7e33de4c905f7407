/*
 * Serialisable holder that pairs a data collection id with the data source descriptions gathered
 * for it.
 */
package com.garnelin.data.index.http;

import java.util.ArrayList;
import java.util.List;

public class DataSourceHolderJSon {
	/**
	 * Starts empty and only grows through addDataSourceInfoJson, so a holder that gets no entries
	 * serialises with an empty list.
	 */
	List<DataSourceInfoJson> dataSourcesInfos = new ArrayList<DataSourceInfoJson>();
	private String dataCollectionId;

	
	public void addDataSourceInfoJson(DataSourceInfoJson dsj) {
		this.dataSourcesInfos.add(dsj);
	}

	public String getDataCollectionId() {
		return dataCollectionId;
	}

	public void setDataCollectionId(String dataCollectionId) {
		this.dataCollectionId = dataCollectionId;
	}

	
}
