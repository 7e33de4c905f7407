/*
 * A distinct response type with NearbyLogDataResponse's members and nothing added.
 */
package com.garnelin.http.handler.log;

public class FlaggedLogDataResponse extends NearbyLogDataResponse {

}
