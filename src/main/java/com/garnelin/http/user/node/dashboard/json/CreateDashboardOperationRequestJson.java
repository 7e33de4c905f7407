/*
 * Adds one boolean flag, false unless set, to the inherited dashboard operation request fields.
 */
package com.garnelin.http.user.node.dashboard.json;

public class CreateDashboardOperationRequestJson extends
		DashboardOperationRequestJson {
	
	private boolean addToReport = false;

	public boolean isAddToReport() {
		return addToReport;
	}

	public void setAddToReport(boolean addToReport) {
		this.addToReport = addToReport;
	}
	
}
