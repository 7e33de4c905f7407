/*
 * Two constants; NearbyLogDataHolder stores one as its type.
 */
package com.garnelin.http.log;

public enum NearbyResultsType {
	FROMDC, FROMDS
}
