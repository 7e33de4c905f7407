/*
 * Holds one page of log search output along with inherited metadata. It keeps the search instance
 * state, the nearby-results type and the page's result units with extra info, as plain properties
 * with no logic beyond get and set.
 */
package com.garnelin.data.output;

import com.garnelin.data.MetaDataHolderImpl;
import com.garnelin.data.shard.client.LogSearchInstanceState;
import com.garnelin.http.handler.ResultDataUnitForPageExtraInfo;
import com.garnelin.http.log.NearbyResultsType;

import java.util.List;

public class LogDataForPage extends MetaDataHolderImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * Every property is null until its setter is called. Setters store the given object as is, so
	 * a list passed in stays shared with the caller.
	 */
	private LogSearchInstanceState logSearchInstanceState;
    
    private NearbyResultsType nearByResultsType;

    private List<ResultDataUnitForPageExtraInfo> resultDataUnitForPage;

	public List<ResultDataUnitForPageExtraInfo> getResultDataUnitForPage() {
		return resultDataUnitForPage;
	}

	public void setResultDataUnitForPage(List<ResultDataUnitForPageExtraInfo> resultDataUnitForPage) {
		this.resultDataUnitForPage = resultDataUnitForPage;
	}

	public NearbyResultsType getNearByResultsType() {
		return nearByResultsType;
	}

	public void setNearByResultsType(NearbyResultsType nearByResultsType) {
		this.nearByResultsType = nearByResultsType;
	}

	public LogSearchInstanceState getLogSearchInstanceState() {
		return logSearchInstanceState;
	}

	public void setLogSearchInstanceState(
			LogSearchInstanceState logSearchInstanceState) {
		this.logSearchInstanceState = logSearchInstanceState;
	}
    
}
