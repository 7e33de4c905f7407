/*
 * Pairs a shard identifier with its ShardJson and a deleted flag, set together through the
 * constructor and changeable later through setters.
 */
package com.garnelin.data.shard.client.json;

public class ServerShardInfo {

    /**
     * The fields are assigned here although they are declared further down, which Java allows.
     * Nothing ties shardId to the id held inside shardJson.
     */
    public ServerShardInfo(String shardId, ShardJson shardJson, boolean deleted) {
        super();
        this.shardJson = shardJson;
        this.deleted = deleted;
        this.shardId = shardId;
    }

    private String shardId;

    public ShardJson getShardJson() {
        return shardJson;
    }

    public void setShardJson(ShardJson shardJson) {
        this.shardJson = shardJson;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getShardId() {
        return shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    private ShardJson shardJson;
    private boolean deleted;

	@Override
	public String toString() {
		return "ServerShardInfo [shardId=" + shardId + ", shardJson=" + shardJson
				+ ", deleted=" + deleted + "]";
	}


}
