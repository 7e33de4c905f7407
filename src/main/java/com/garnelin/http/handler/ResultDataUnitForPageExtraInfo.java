/*
 * Wraps one ResultDataUnitForPage with page extras: a chart info id, an icon number and a nearby
 * flag. Equality and hash depend only on the wrapped unit, so wrappers of equal units are equal
 * whatever their extras; a null unit equals only another null one and hashes to 0.
 */
package com.garnelin.http.handler;

public class ResultDataUnitForPageExtraInfo {

	private ResultDataUnitForPage resultData;
	private String chartInfoId;
	private int iconNumber;
	private boolean nearByResult;

	public ResultDataUnitForPageExtraInfo(ResultDataUnitForPage resultData) {
		this.resultData = resultData;
	}

	public ResultDataUnitForPage getResultData() {
		return resultData;
	}

	/**
	 * Replacing the unit changes the hash, so it must not be replaced while this object is held in
	 * a hash-based set or as a map key.
	 */
	public void setResultData(ResultDataUnitForPage resultData) {
		this.resultData = resultData;
	}

	public String getChartInfoId() {
		return chartInfoId;
	}

	public void setChartInfoId(String chartInfoId) {
		this.chartInfoId = chartInfoId;
	}

	public int getIconNumber() {
		return iconNumber;
	}

	public void setIconNumber(int iconNumber) {
		this.iconNumber = iconNumber;
	}

	public boolean isNearByResult() {
		return nearByResult;
	}

	public void setNearByResult(boolean nearByResult) {
		this.nearByResult = nearByResult;
	}

	// the same log entry found by more than one search is one result
	@Override
	public int hashCode() {
		return (resultData == null) ? 0 : resultData.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResultDataUnitForPageExtraInfo other = (ResultDataUnitForPageExtraInfo) obj;
		if (resultData == null) {
			return other.resultData == null;
		}
		return resultData.equals(other.resultData);
	}

}
