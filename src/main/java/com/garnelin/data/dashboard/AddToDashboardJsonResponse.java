/*
 * JSON body that AddChartDataToDashboardRequestHandler serializes with Gson. It carries error and
 * errorMessage on failure, and dashboardId and dashboardChartDataId on success. That handler never
 * sets dashboardName or numDashboardEntries, so in its output they stay null and 0.
 */
package com.garnelin.data.dashboard;

public class AddToDashboardJsonResponse {
    
    private boolean error;
    private String errorMessage;
    private String dashboardId;
    private String dashboardName;
    private String dashboardChartDataId;
    private int numDashboardEntries;
    
    public String getDashboardId() {
        return dashboardId;
    }
    public void setDashboardId(String dashboardId) {
        this.dashboardId = dashboardId;
    }
    public String getDashboardChartDataId() {
        return dashboardChartDataId;
    }
    public void setDashboardChartDataId(String dashboardChartDataId) {
        this.dashboardChartDataId = dashboardChartDataId;
    }
    public boolean isError() {
        return error;
    }
    public void setError(boolean error) {
        this.error = error;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public int getNumDashboardEntries() {
        return numDashboardEntries;
    }
    public void setNumDashboardEntries(int numDashboardEntries) {
        this.numDashboardEntries = numDashboardEntries;
    }
    public String getDashboardName() {
        return dashboardName;
    }
    public void setDashboardName(String dashboardName) {
        this.dashboardName = dashboardName;
    }
    

}
