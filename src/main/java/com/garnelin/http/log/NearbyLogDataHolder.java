/*
 * Tags a list of nearby results with a NearbyResultsType. The list starts empty rather than null,
 * and the getter hands out the live list, so callers' additions land in the holder.
 */
package com.garnelin.http.log;

import com.garnelin.http.handler.ResultDataUnitForPage;

import java.util.ArrayList;
import java.util.List;

public class NearbyLogDataHolder {

	private NearbyResultsType type;
	private List<ResultDataUnitForPage> nearByResults = new ArrayList<ResultDataUnitForPage>();

	public NearbyResultsType getType() {
		return type;
	}

	public void setType(NearbyResultsType type) {
		this.type = type;
	}

	public List<ResultDataUnitForPage> getNearByResults() {
		return nearByResults;
	}

	public void setNearByResults(List<ResultDataUnitForPage> nearByResults) {
		this.nearByResults = nearByResults;
	}

}
