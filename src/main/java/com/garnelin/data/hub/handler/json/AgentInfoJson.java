/*
 * A serializable bean for an agent's name, type, and data receive and send times held as longs. It
 * exposes only setters, and its serialVersionUID is fixed at 1.
 */
package com.garnelin.data.hub.handler.json;

import java.io.Serializable;

public class AgentInfoJson implements Serializable {

	private static final long serialVersionUID = 1L;

	private String agentName;
	private String agentType;
	private long dataRecieveTime;
	private long dataSendTime;

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public void setDataRecieveTime(long dataRecieveTime) {
		this.dataRecieveTime = dataRecieveTime;
	}

	public void setDataSendTime(long dataSendTime) {
		this.dataSendTime = dataSendTime;
	}

}
