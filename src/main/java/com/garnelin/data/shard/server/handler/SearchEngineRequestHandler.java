/*
 * Defines the one entry point the handlers extending it implement: handle a single servlet
 * request, given an action string.
 */
package com.garnelin.data.shard.server.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SearchEngineRequestHandler {

    public abstract void handleRequest(HttpServletRequest req, HttpServletResponse res, String action);
}
