package com.garnelin.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data source ids chosen for nearby search.
 */
public class NearBySearchState {
	public List<String> getDataSourcesSelected() {
		return dataSourcesSelected;
	}

	/**
	 * Stores the given list as is, so null or a list the caller keeps changing is what the getter
	 * returns.
	 */
	public void setDataSourcesSelected(List<String> dataSourcesSelected) {
		this.dataSourcesSelected = dataSourcesSelected;
	}

	//user selected data sources for which near by search is to be allowed
	private List<String> dataSourcesSelected = new ArrayList<String>();

}
