package com.garnelin.data.agent.response;

/**
 * An empty class that declares no fields or methods of its own.
 */
public class AgentResponseJson {

}
