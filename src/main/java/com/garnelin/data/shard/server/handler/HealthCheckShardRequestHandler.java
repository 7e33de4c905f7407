/*
 * Handles a shard health-check request. The Gson-parsed "json" parameter names the shard, search
 * index and namespace; the shard manager runs the check, and its HealthCheckResult is wrapped in a
 * response and written back as JSON. Nothing around the check catches exceptions, so a failure in
 * parsing or in the manager propagates to the caller.
 */
package com.garnelin.data.shard.server.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.shard.client.json.ShardHealthCheckRequestJson;
import com.garnelin.data.shard.client.json.ShardHealthCheckResponseJson;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.shard.server.healthCheck.HealthCheckResult;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HealthCheckShardRequestHandler extends SearchEngineRequestHandler {
    private SearchEngineServerShardManager searchEngineServerShardManager = SearchEngineServerShardManager.getInstance();

    /**
     * Builder and Gson are created as field initializers, so each instance gets a
     * default-configured Gson without a constructor.
     */
    private GsonBuilder builder = new GsonBuilder();
    private Gson gson = builder.create();

    static Logger log = Logger.getLogger(HealthCheckShardRequestHandler.class);
    private static HealthCheckShardRequestHandler handler;


    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        String json = req.getParameter("json");
        ShardHealthCheckRequestJson request = gson.fromJson(json, ShardHealthCheckRequestJson.class);
        // A missing json parameter leaves request null, and this line then throws.
        HealthCheckResult healthCheckResult = searchEngineServerShardManager.performShardHealthCheck(request.getShardId(), request.getSearchIndexId(), request.getNamespace());

        ShardHealthCheckResponseJson response = new ShardHealthCheckResponseJson();

        response.setHealthCheckResult(healthCheckResult);

        String jsonStr = gson.toJson(response);
        log.debug(jsonStr);

        res.setContentType("javascript/json");
        try {
            // A failed write is logged only.
            res.getWriter().write(jsonStr);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }


    /**
     * Creates the handler on first call and returns that instance afterwards.
     */
    public static SearchEngineRequestHandler getInstance() {
        if (handler == null) {
            handler = new HealthCheckShardRequestHandler();
        }
        return handler;

    }
}
