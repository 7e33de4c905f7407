/*
 * Replaces the properties of one stored item with values parsed from JSON and saves it. The "json"
 * parameter holds the id, the type, the namespace and the new item as a JSON string.
 * DiskPersistanceManager maps the type to a class, and the item JSON is parsed into that class.
 * The stored item is then fetched, its properties are overwritten from the parsed object, and
 * updateItem writes it back. Each failure path logs details and puts a short error in the reply,
 * and a successful update leaves the error unset.
 */
package com.garnelin.http.user.node.storable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.data.persistance.CustomNameSpaceProvider;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.persistance.StorableItem;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.data.UserNodeInfoHolder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

public class ConfigUpdateStroableItemHandler extends AdminRequestHandler {

    private static AdminRequestHandler handler = new ConfigUpdateStroableItemHandler();

    private DiskPersistanceManager persistanceManager = DiskPersistanceManager
            .getInstance();

    Logger log = Logger
            .getLogger(this
                    .getClass()
                    .getName());

    private Gson gson;

    private ConfigUpdateStroableItemHandler() {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    public static AdminRequestHandler getInstance() {
        return handler;
    }

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req,
                              HttpServletResponse res, String action) {

        UpdateStorableItemJsonResponse response = new UpdateStorableItemJsonResponse();

        String json = req.getParameter("json");

        UpdateStorableItemRequestJson request = gson.fromJson(json,
                UpdateStorableItemRequestJson.class);

        String persistanceId = request.getPersistanceId();

        String persistanceType = request.getPersistanceType();

        String nameSpace = request.getNameSpace();

        String itemJson = request.getItemJson();

        NameSpaceProvider nameSpaceProvider = new CustomNameSpaceProvider(
                nameSpace);

        try {

            // The type string decides which class itemJson is parsed into. An unknown type returns
            // null and leads to the "Could not find persistance type." reply.
            Class persistanceClass = persistanceManager
                    .getPersistanceClass(persistanceType);

            if (persistanceClass != null) {

                // Parsing happens before the lookup, so malformed itemJson throws into the catch
                // and gives "Could not update item." whether or not the item exists.
                Object objFromJson = gson.fromJson(itemJson, persistanceClass);

                StorableItem storableItem = persistanceManager.getItem(
                        persistanceId, persistanceType, nameSpaceProvider);

                if (storableItem != null) {

                    // The check is made on the object parsed from itemJson, whose class comes from
                    // the persistence type. A match sets an error and leaves the stored item
                    // untouched.
                    if (objFromJson instanceof UserNodeInfoHolder) {
                        response.setError("Modifications to UserNodeInfoHolder not allowed.");
                    } else {
                        // BeanUtils.copyProperties copies each readable property of the parsed
                        // object onto the matching writable property of the stored item.
                        // Properties left out of itemJson therefore copy across as null or default
                        // values. The fetched instance is the one that gets saved.
                        BeanUtils.copyProperties(storableItem, objFromJson);

                        // The item is saved with the same namespace provider that was used for the
                        // lookup.
                        persistanceManager.updateItem(storableItem, nameSpaceProvider);
                    }

                } else {
                    log.error("Could not find item to update:" + persistanceId);
                    response.setError("Could not find item to update");
                }

            } else {

                log.error("Could not find persistance class for id:" + persistanceId + " type:" + persistanceType);

                response.setError("Could not find persistance type.");
            }

        } catch (Exception e) {
            // The exception goes to the log, and the client sees only the generic message.
            log.error("Could not update item:" + persistanceId, e);
            response.setError("Could not update item.");
        }

        String jsonStr = gson.toJson(response);

        res.setContentType("javascript/json");

        try {
            res.getWriter().write(jsonStr);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }

    }

}
