/*
 * Handles a request that appends log data to one shard. It parses a Gson-encoded request from the
 * "json" parameter and passes the shard, index, namespace, data source and data list to the shard
 * manager. It then writes a JSON response carrying one of three things: the converted shard, a
 * deleted flag when the manager returns null, or an error flag and message when it throws. The
 * PerformanceMonitor end call sits in a finally block, so timing closes on every exit path.
 */
package com.garnelin.data.shard.server.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.shard.client.json.AddDataToSearchIndexRequestJson;
import com.garnelin.data.shard.client.json.AddDataToSearchIndexResponseJson;
import com.garnelin.data.shard.client.json.ShardJson;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.shard.server.storable.Shard;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AddDataToShardRequestHandler extends SearchEngineRequestHandler {
    static Logger log = Logger.getLogger(AddDataToShardRequestHandler.class);

    /**
     * Built once in the constructor with default settings and reused both to parse the request and
     * to serialize the response.
     */
    Gson gson = null;

    public AddDataToShardRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();

    }
    private SearchEngineServerShardManager manager = SearchEngineServerShardManager.getInstance();
    private static SearchEngineRequestHandler handler;

    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        try {
            // This key must match the one passed to endTime in the finally block, or the timing
            // pair does not line up.
            PerformanceMonitor.startTime("AddDataToShardRequestHandler.handleRequest");
            log.debug("Request to add data.");
            String json = req.getParameter("json");
            AddDataToSearchIndexRequestJson jsonRequest = gson.fromJson(json, AddDataToSearchIndexRequestJson.class);
            AddDataToSearchIndexResponseJson jsonResponse = new AddDataToSearchIndexResponseJson();
            try {
                // A null shard from the manager is reported as a deletion rather than an error.
                Shard shard = manager.addDataToShard(jsonRequest.getShardId(), jsonRequest.getSearchIndexId(), jsonRequest.getNamespace(), jsonRequest.getDataSourceId(), jsonRequest.getLogDataList());
                if (shard != null) {
                    ShardJson shardJson = DataConversionUtil.convertToShardJson(shard);
                    jsonResponse.setShardJson(shardJson);
                } else {
                    jsonResponse.setDeleted(true);
                }
            } catch (Exception e1) {
                log.error(e1);
                e1.printStackTrace();
                jsonResponse.setError(true);
                jsonResponse.setErrorMessage(e1.getMessage());
            }
            String jsonStr = gson.toJson(jsonResponse);
            log.debug(jsonStr);

            res.setContentType("javascript/json");
            try {
                res.getWriter().write(jsonStr);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        } finally {
            PerformanceMonitor.endTime("AddDataToShardRequestHandler.handleRequest");
        }
    }

    /**
     * Creates the handler on first call and returns the same instance afterwards.
     */
    public static SearchEngineRequestHandler getInstance() {
        if (handler == null) {
            handler = new AddDataToShardRequestHandler();
        }
        return handler;

    }

}
