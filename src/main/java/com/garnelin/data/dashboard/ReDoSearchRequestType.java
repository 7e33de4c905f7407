/*
 * Lists the two kinds of request a ReDoSearchRequest can carry.
 */
package com.garnelin.data.dashboard;

public enum ReDoSearchRequestType {
    DASHBOARDCHARDDATA, DATACOLLECTION
}
