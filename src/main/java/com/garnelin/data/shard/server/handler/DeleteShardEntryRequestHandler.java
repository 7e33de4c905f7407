/*
 * Handles a request to delete a range of entries from one shard and then refresh that shard's
 * stored metadata. The request's delete query is copied into a search-engine query holding the
 * start and end tape entry numbers. The shard manager deletes the entries, and the shard is then
 * looked up again. If the lookup returns null, the response reports the shard as deleted.
 * Otherwise stats from the search engine manager are applied, the shard is saved through the disk
 * persistence manager, and its JSON form is returned.
 */
package com.garnelin.data.shard.server.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.engine.DeleteShardEntrySearchEngineQuery;
import com.garnelin.data.engine.SearchEngineManager;
import com.garnelin.data.engine.ShardStats;
import com.garnelin.data.input.DeleteShardEntryQuery;
import com.garnelin.data.persistance.CustomNameSpaceProvider;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.shard.client.json.ShardJson;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.shard.server.handler.json.DeleteShardEntryRequestJson;
import com.garnelin.data.shard.server.handler.json.DeleteShardEntryResponseJson;
import com.garnelin.data.shard.server.storable.Shard;
import com.garnelin.data.util.DataConversionUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DeleteShardEntryRequestHandler extends SearchEngineRequestHandler {
    static Logger log = Logger.getLogger(DeleteShardEntryRequestHandler.class);
    Gson gson = null;
    /**
     * Writes the shard back after its stats are refreshed, using the namespace provider the shard
     * manager supplies.
     */
    PersistanceManager persistanceManager = DiskPersistanceManager.getInstance();


    public DeleteShardEntryRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    private SearchEngineServerShardManager searchEngineServerShardmanager = SearchEngineServerShardManager.getInstance();
    /**
     * Reads stats for a shard from its index file name.
     */
    private SearchEngineManager searchEngineManager = SearchEngineManager.getSearchEngineManager();
    private static SearchEngineRequestHandler handler;


    public static SearchEngineRequestHandler getInstance() {
        if (handler == null) {
            handler = new DeleteShardEntryRequestHandler();
        }
        return handler;
    }

    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        String json = req.getParameter("json");
        DeleteShardEntryRequestJson jsonRequest = gson.fromJson(json, DeleteShardEntryRequestJson.class);

        DeleteShardEntryResponseJson jsonResponse = new DeleteShardEntryResponseJson();

        DeleteShardEntryQuery deleteQuery = jsonRequest.getDeleteQuery();
        // This runs before the try block. A missing json parameter, or a request without a delete
        // query, therefore throws here and is not turned into an error response.
        DeleteShardEntrySearchEngineQuery engineQuery = getSearchEngineQuery(deleteQuery);

        try {
            searchEngineServerShardmanager.deleteShardEntries(engineQuery, jsonRequest.getSearchIndexId(), jsonRequest.getShardId(), jsonRequest.getNameSpace());

            // Re-reading the shard after the deletion decides the response. A null result is
            // reported as a deleted shard, and the stats update and save are skipped.
            Shard shard = searchEngineServerShardmanager.getShard(jsonRequest.getShardId(), jsonRequest.getSearchIndexId(), jsonRequest.getNameSpace());
            if (shard == null) {
                jsonResponse.setShardDeleted(true);
            } else {
                jsonResponse.setShardDeleted(false);
                // The index file name is built from the namespace, shard id and the shard's main
                // disk, and it is the key used to look up stats.
                String indexName = searchEngineServerShardmanager.getIndexFileName(jsonRequest.getNameSpace(), jsonRequest.getShardId(), shard.getIndexMainDisk());
                ShardStats stats = searchEngineManager.findStatsAboutShard(indexName);

                // When no stats are found, the shard keeps its earlier stats but is still saved
                // and returned.
                if (stats != null) {
                    searchEngineServerShardmanager.updateShardStats(shard, stats);
                }
                CustomNameSpaceProvider shardNameSpaceProvider = searchEngineServerShardmanager.getShardNameSpaceProvider(jsonRequest.getNameSpace(), jsonRequest.getSearchIndexId());
                // The save comes after the stats update, so the stored shard holds the stats just
                // applied.
                persistanceManager.updateItem(shard, shardNameSpaceProvider);
                ShardJson shardJson = DataConversionUtil.convertToShardJson(shard);
                jsonResponse.setShard(shardJson);
            }

        } catch (Exception e1) {
            jsonResponse.setError(true);
            jsonResponse.setErrorMessage(e1.getMessage());
            e1.printStackTrace();
        }

        String jsonStr = gson.toJson(jsonResponse);
        log.debug(jsonStr);
        res.setContentType("javascript/json");
        try {
            res.getWriter().write(jsonStr);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Copies only the start and end tape entry numbers into a new engine query; deleteQuery must
     * be non-null.
     */
    private DeleteShardEntrySearchEngineQuery getSearchEngineQuery(DeleteShardEntryQuery deleteQuery) {
        DeleteShardEntrySearchEngineQuery engineQuery = new DeleteShardEntrySearchEngineQuery();
        engineQuery.setEndTapeEntryNumber(deleteQuery.getEndTapeEntryNumber());
        engineQuery.setStartTapeEntryNumber(deleteQuery.getStartTapeEntryNumber());
        return engineQuery;
    }


}
