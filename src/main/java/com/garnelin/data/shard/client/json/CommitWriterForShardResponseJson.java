/*
 * Reply to a commit request; it adds no fields to its base type.
 */
package com.garnelin.data.shard.client.json;

public class CommitWriterForShardResponseJson extends SearchEngineResponseJson{

}
