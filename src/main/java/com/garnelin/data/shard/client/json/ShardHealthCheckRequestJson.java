/*
 * Names the shard to health-check by search index identifier, shard identifier and namespace, on
 * top of what SearchEngineRequestJson carries. All three stay null until set.
 */
package com.garnelin.data.shard.client.json;

public class ShardHealthCheckRequestJson extends SearchEngineRequestJson {
    
    private String searchIndexId;
    private String shardId;
    private String namespace;
    public String getSearchIndexId() {
        return searchIndexId;
    }
    public void setSearchIndexId(String searchIndexId) {
        this.searchIndexId = searchIndexId;
    }
    public String getShardId() {
        return shardId;
    }
    public void setShardId(String shardId) {
        this.shardId = shardId;
    }
    public String getNamespace() {
        return namespace;
    }
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
    



}
