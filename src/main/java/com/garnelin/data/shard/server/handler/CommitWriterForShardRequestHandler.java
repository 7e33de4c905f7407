/*
 * Handles a request to commit the writer of one shard. It parses the "json" parameter with Gson,
 * asks the shard manager to commit for the given shard, index and namespace, and writes a JSON
 * response. The response holds no data on success and carries an error flag and the exception
 * message on failure. Timing goes through PerformanceMonitor under a single key and is closed in a
 * finally block.
 */
package com.garnelin.data.shard.server.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.shard.client.json.CommitWriterForShardRequestJson;
import com.garnelin.data.shard.client.json.CommitWriterForShardResponseJson;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CommitWriterForShardRequestHandler extends SearchEngineRequestHandler {
    static Logger log = Logger.getLogger(CommitWriterForShardRequestHandler.class);

    Gson gson = null;

    public CommitWriterForShardRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();

    }
    private SearchEngineServerShardManager manager = SearchEngineServerShardManager.getInstance();
    private static SearchEngineRequestHandler handler;

    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        try {
            PerformanceMonitor.startTime("CommitWriterForShardRequestHandler.handleRequest");
            String json = req.getParameter("json");
            CommitWriterForShardRequestJson jsonRequest = gson.fromJson(json, CommitWriterForShardRequestJson.class);
            CommitWriterForShardResponseJson jsonResponse = new CommitWriterForShardResponseJson();
            try {
                // The manager call returns nothing, so success shows only as the absence of the
                // error flag in the response.
                manager.commitWriterForShard(jsonRequest.getShardId(), jsonRequest.getSearchIndexId(), jsonRequest.getNamespace());
            } catch (Exception e1) {
                e1.printStackTrace();
                jsonResponse.setError(true);
                jsonResponse.setErrorMessage(e1.getMessage());
            }
            String jsonStr = gson.toJson(jsonResponse);
            log.debug(jsonStr);

            res.setContentType("javascript/json");
            try {
                // A failed write is only logged; no status code is set.
                res.getWriter().write(jsonStr);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        } finally {
            PerformanceMonitor.endTime("CommitWriterForShardRequestHandler.handleRequest");
        }
    }

    /**
     * Creates the handler on first call and returns that instance from then on.
     */
    public static SearchEngineRequestHandler getInstance() {
        if (handler == null) {
            handler = new CommitWriterForShardRequestHandler();
        }
        return handler;

    }

}
