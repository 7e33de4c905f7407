/*
 * Outcomes a hub send can report; NO_ERROR is the default.
 */
package com.garnelin.data.hub.relay;

public enum ProcessDataErrorCode {
	DATA_TOO_BIG, METADATA_TOO_BIG, NETWORK_ERROR, DATA_ERROR, HUB_UNAVAILABLE, GENERAL_ERROR, THROTTLE_REQUEST, NO_ERROR
}
