/*
 * Handles a request to create a new shard. The Gson-parsed "json" parameter supplies the main
 * disk, namespace, index id, entry limit, average delta and engine number, which go straight to
 * the shard manager. The created shard is converted to its JSON form and written back in the
 * response. There is no error response and no timing, so any exception from parsing, creation or
 * conversion propagates to the caller.
 */
package com.garnelin.data.shard.server.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.shard.client.json.CreateNewShardRequestJson;
import com.garnelin.data.shard.client.json.CreateNewShardResponseJson;
import com.garnelin.data.shard.client.json.ShardJson;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.shard.server.storable.Shard;
import com.garnelin.data.util.DataConversionUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CreateSearchEngineShardRequestHandler extends SearchEngineRequestHandler {
    static Logger log = Logger.getLogger(CreateSearchEngineShardRequestHandler.class);

    Gson gson = null;

    public CreateSearchEngineShardRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }
    private SearchEngineServerShardManager manager = SearchEngineServerShardManager.getInstance();
    private static SearchEngineRequestHandler handler;

    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        log.info("Request to create new shard.");
        String json = req.getParameter("json");
        CreateNewShardRequestJson jsonRequest = gson.fromJson(json, CreateNewShardRequestJson.class);
        // Request fields are passed through unchecked. A missing json parameter leaves jsonRequest
        // null, and this line then throws.
        Shard shard = manager.createNewShard(jsonRequest.getIndexMainDisk(), jsonRequest.getNameSpace(), jsonRequest.getSearchIndexId(), jsonRequest.getMaxEntries(), jsonRequest.getAverageDelta(), jsonRequest.getSearchEngineNum());
        CreateNewShardResponseJson jsonResponse = new CreateNewShardResponseJson();
        ShardJson shardJson = DataConversionUtil.convertToShardJson(shard);
        jsonResponse.setShardJson(shardJson);
        String jsonStr = gson.toJson(jsonResponse);
        log.debug(jsonStr);

        res.setContentType("javascript/json");
        try {
            // An IOException while writing is logged and not rethrown.
            res.getWriter().write(jsonStr);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Creates the handler on first call and returns that instance on later calls.
     */
    public static SearchEngineRequestHandler getInstance() {
        if (handler == null) {
            handler = new CreateSearchEngineShardRequestHandler();
        }
        return handler;

    }
}
