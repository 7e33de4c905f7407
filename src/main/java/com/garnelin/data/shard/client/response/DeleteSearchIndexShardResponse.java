/*
 * Response for deleting a shard; it adds nothing to SearchEngineResponse.
 */
package com.garnelin.data.shard.client.response;

public class DeleteSearchIndexShardResponse extends SearchEngineResponse {
}
