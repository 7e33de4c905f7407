/*
 * Empty subclass of AgentResponseJson that adds no fields to its parent.
 */
package com.garnelin.data.agent.response;

public class DataToAddAgentResponseJson extends AgentResponseJson {


}
