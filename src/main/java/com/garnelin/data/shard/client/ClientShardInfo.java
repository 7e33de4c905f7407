/*
 * Identifies a shard by its id and version, both set once in the constructor. Equality and hashing
 * use both, so the same id at another version is a different key; only the id has a getter.
 */
package com.garnelin.data.shard.client;

public class ClientShardInfo {

	private String shardId;
	private long version;

	public ClientShardInfo(String shardId, long version) {
		this.shardId = shardId;
		this.version = version;
	}

	public String getShardId() {
		return shardId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((shardId == null) ? 0 : shardId.hashCode());
		// Folds the 64-bit version into an int by XORing its high half into its low half: a
		// version of 1 and a version of 2^32 both contribute 1.
		result = prime * result + (int) (version ^ (version >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ClientShardInfo other = (ClientShardInfo) obj;
		if (shardId == null) {
			if (other.shardId != null)
				return false;
		} else if (!shardId.equals(other.shardId))
			return false;
		return version == other.version;
	}

	@Override
	public String toString() {
		return "ClientShardInfo [shardId=" + shardId + ", version=" + version + "]";
	}

}
