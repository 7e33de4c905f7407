/*
 * Pairs one request's metadata with its data entries, kept as an already-serialized JSON string,
 * as a single Serializable value; the constructor and setters store the references as given.
 */
package com.garnelin.data.hub.handler;

import com.garnelin.data.hub.handler.json.RequestMetaDataJson;

import java.io.Serializable;

public class QueuedData implements Serializable {
	private static final long serialVersionUID = 1L;

	
	private RequestMetaDataJson metaDataJson;
	private String dataJson;
	
	public QueuedData(RequestMetaDataJson metaDataJson, String dataJson) {
		this.metaDataJson = metaDataJson;
		this.dataJson = dataJson;
	}
	
	public RequestMetaDataJson getMetaDataJson() {
		return metaDataJson;
	}
	public void setMetaDataJson(RequestMetaDataJson metaDataJson) {
		this.metaDataJson = metaDataJson;
	}
	public String getDataJson() {
		return dataJson;
	}
	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}
}
