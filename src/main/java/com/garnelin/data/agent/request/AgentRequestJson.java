/*
 * Empty base type that agent request payload classes extend.
 */
package com.garnelin.data.agent.request;

public class AgentRequestJson {
	

}
