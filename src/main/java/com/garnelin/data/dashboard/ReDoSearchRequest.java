/*
 * Carries the settings of one redo-search request as a plain mutable bean: a request type, two
 * flags and a dashboard chart data id, each read and written through a getter and setter with no
 * checks.
 */
package com.garnelin.data.dashboard;

/**
 * 
 * This is used to have a structured request format instead of passing in a string
 *
 */
public class ReDoSearchRequest {
    
    /**
     * Null until set, otherwise one of the two ReDoSearchRequestType values.
     */
    private ReDoSearchRequestType requestType;
    /**
     * Both flags stay false until set.
     */
    private boolean tailRequest;
    private boolean clearExistingSearches;
    /**
     * Stored as given, null or empty included.
     */
    private String dashboardChartDataId;


    public boolean isTailRequest() {
        return tailRequest;
    }

    public void setTailRequest(boolean tailRequest) {
        this.tailRequest = tailRequest;
    }

    public boolean isClearExistingSearches() {
        return clearExistingSearches;
    }

    public void setClearExistingSearches(boolean clearExistingSearches) {
        this.clearExistingSearches = clearExistingSearches;
    }
    
    public String getDashboardChartDataId() {
        return dashboardChartDataId;
    }

    public void setDashboardChartDataId(String dashboardChartDataId) {
        this.dashboardChartDataId = dashboardChartDataId;
    }

    public ReDoSearchRequestType getRequestType() {
        return requestType;
    }
    
    public void setRequestType(ReDoSearchRequestType requestType) {
        this.requestType = requestType;
    }
}
