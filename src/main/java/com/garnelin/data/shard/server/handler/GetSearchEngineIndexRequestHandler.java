/*
 * Computes the shard changes a client needs to bring its view of a search index up to date. The
 * Gson-parsed request lists the shards the client holds, as ClientShardInfo entries. The handler
 * fetches all shards for the namespace and data collection and matches each one against that list.
 * A server shard with no equal client entry, built from its persistence id and version, is sent
 * with its JSON form. Each leftover client entry the manager can no longer find is sent as a
 * deleted entry with no shard body. A null shard array yields an empty response.
 */
package com.garnelin.data.shard.server.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.shard.client.ClientShardInfo;
import com.garnelin.data.shard.client.json.GetSearchEngineIndexRequestJson;
import com.garnelin.data.shard.client.json.GetSearchEngineIndexResponseJson;
import com.garnelin.data.shard.client.json.ServerShardInfo;
import com.garnelin.data.shard.client.json.ShardJson;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.shard.server.storable.Shard;
import com.garnelin.data.util.DataConversionUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetSearchEngineIndexRequestHandler extends SearchEngineRequestHandler {
    static Logger log = Logger.getLogger(GetSearchEngineIndexRequestHandler.class);
    Gson gson = null;

    public GetSearchEngineIndexRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();

    }
    private SearchEngineServerShardManager manager = SearchEngineServerShardManager.getInstance();
    private static SearchEngineRequestHandler handler;

    @Override
    public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
        String json = req.getParameter("json");
        GetSearchEngineIndexRequestJson reqJson = gson.fromJson(json, GetSearchEngineIndexRequestJson.class);
        String nameSpace = reqJson.getNameSpace();
        String dataCollectionId = reqJson.getDataCollectionId();
        // The request and its client list must be non-null, because the list size is read here for
        // logging before any lookup.
        log.debug("Request to get SearchEngineIndex with shards, number of client shards:" + reqJson.getClientShardInfos().size() + "\n nameSpace:" + nameSpace + " dataCollectionId:" + dataCollectionId);
        Shard shards[] = manager.getShards(nameSpace, dataCollectionId);
        GetSearchEngineIndexResponseJson jsonResponse = new GetSearchEngineIndexResponseJson();

        if (shards != null) {
            List<ClientShardInfo> clientShardInfos = reqJson.getClientShardInfos();
            // Send shards the client does not already hold in the same version
            for (int i = 0; i < shards.length; i++) {
                Shard shard = shards[i];
                ClientShardInfo csi = new ClientShardInfo(shard.getPersistanceId(), shard.getVersion());
                // remove both tests for a match and deletes it, so after this loop the list holds
                // only client entries with no equal server entry. If equality covers id and
                // version, client entries (A,3) and (B,1) against server shards A at version 3 and
                // C at version 2 remove (A,3) and send C. (B,1) is left for the loop below.
                boolean csiPresent = clientShardInfos.remove(csi);
                if (!csiPresent) {
                    ShardJson shardJson = DataConversionUtil.convertToShardJson(shard);
                    // The id here comes from the converted JSON, not the persistence id used for
                    // matching. The false flag is the one the deleted branch below sets to true.
                    ServerShardInfo ssi = new ServerShardInfo(shardJson.getId(), shardJson, false);
                    jsonResponse.getServerShardInfos().add(ssi);
                }
            }
            // Remaining client shards that no longer exist are reported as deleted
            for (ClientShardInfo clientShardInfo : clientShardInfos) {
                Shard shard = null;
                try {
                    shard = manager.getShard(clientShardInfo.getShardId(), dataCollectionId, nameSpace);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
                if (shard == null) {
                    ServerShardInfo ssi = new ServerShardInfo(clientShardInfo.getShardId(), null, true);
                    jsonResponse.getServerShardInfos().add(ssi);
                }

            }
        }

        log.debug("Returning shard num:" + jsonResponse.getServerShardInfos().size());
        log.debug("Returning shard delta:" + jsonResponse.getServerShardInfos());

        String jsonStr = gson.toJson(jsonResponse);
        log.debug(jsonStr);

        res.setContentType("javascript/json");
        try {
            res.getWriter().write(jsonStr);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    public static SearchEngineRequestHandler getInstance() {
        if (handler == null) {
            handler = new GetSearchEngineIndexRequestHandler();
        }
        return handler;
    }

}
