/*
 * Handles a request to delete one shard or every shard of a search index, reading plain request
 * parameters instead of a JSON body. With a shardId parameter, the shard is looked up first so its
 * main disk can be passed to the manager's delete call. Without shardId, all shards for the
 * namespace and index are deleted. The JSON response carries only an error flag and message when a
 * manager call throws.
 */
package com.garnelin.data.shard.server.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.shard.client.json.DeleteSearchIndexShardResponseJson;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.shard.server.storable.Shard;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DeleteShardRequestHandler extends SearchEngineRequestHandler {
    static Logger log = Logger.getLogger(GetSearchEngineIndexRequestHandler.class);
    Gson gson = null;

    public DeleteShardRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();

    }
    private SearchEngineServerShardManager manager = SearchEngineServerShardManager.getInstance();
    private static SearchEngineRequestHandler handler;

    public static SearchEngineRequestHandler getInstance() {
        if (handler == null) {
            handler = new DeleteShardRequestHandler();
        }
        return handler;
    }

    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        String searchIndexId = req.getParameter("searchIndexId");
        String nameSpace = req.getParameter("nameSpace");
        String shardId = req.getParameter("shardId");
        // The three parameters are logged as received and may be null.
        log.info("Request to delete shard." + nameSpace + " " + searchIndexId + " " + shardId);
        DeleteSearchIndexShardResponseJson jsonResponse = new DeleteSearchIndexShardResponseJson();
        try {
            // Without a shard id every shard of the index is deleted
            if (shardId == null) {
                manager.deleteAllShardsForIndex(nameSpace, searchIndexId);
            } else {
                // The lookup supplies the main disk that deleteShard needs, so the shard must be
                // read before it is removed.
                Shard shard = manager.getShard(shardId, searchIndexId, nameSpace);
                if (shard != null) {
                    manager.deleteShard(shard.getIndexMainDisk(), nameSpace, searchIndexId, shardId);
                } else {
                    // A shard that does not exist is only logged, and the client gets a response
                    // without the error flag.
                    log.error("Shard with id:" + shardId + " does not exist.");
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            jsonResponse.setError(true);
            jsonResponse.setErrorMessage(e1.getMessage());
        }
        String jsonStr = gson.toJson(jsonResponse);
        log.debug(jsonStr);
        res.setContentType("javascript/json");
        try {
            // A failed write is logged and otherwise ignored.
            res.getWriter().write(jsonStr);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }

    }
}
