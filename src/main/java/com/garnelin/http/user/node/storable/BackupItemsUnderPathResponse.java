/*
 * Reply to a backup under a path: dest names where the backup went, beside the inherited error.
 */
package com.garnelin.http.user.node.storable;

import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;

public class BackupItemsUnderPathResponse extends UserNodeServiceResponseJson {

	private String dest;

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

}
