/*
 * Fetches one stored item by persistence id, type and namespace, which are read from a JSON object
 * in the "json" parameter, and returns it to the caller. The handler's own Gson turns the item
 * into a JSON string. That string and the item's runtime class name go into a
 * GetStorableItemJsonResponse, which is then serialised in turn. Lookup failures are printed to
 * standard error, and an item that is not found leaves both fields null.
 */
package com.garnelin.http.user.node.storable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.data.persistance.CustomNameSpaceProvider;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.persistance.StorableItem;
import com.garnelin.http.SearchUserState;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ConfigGetStroableItemJsonHandler extends AdminRequestHandler {

	private PersistanceManager		persistanceManager	= DiskPersistanceManager
																.getInstance();

	Logger							log					= Logger
																.getLogger(this
																		.getClass()
																		.getName());

	private Gson					gson;

	private static AdminRequestHandler handler = new ConfigGetStroableItemJsonHandler();

	public static  AdminRequestHandler getInstance() {
		return handler;
	}
	
	public ConfigGetStroableItemJsonHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {

		GetStorableItemJsonResponse response = new GetStorableItemJsonResponse();

		String json = req.getParameter("json");

		GetStorableItemRequestJson request = gson.fromJson(json,
				GetStorableItemRequestJson.class);

		String persistanceId = request.getPersistanceId();

		String persistanceType = request.getPersistanceType();

		String nameSpace = request.getNameSpace();

		NameSpaceProvider nameSpaceProvider = new CustomNameSpaceProvider(
				nameSpace);

		try {

			StorableItem storableItem = persistanceManager.getItem(
					persistanceId, persistanceType, nameSpaceProvider);

			if (storableItem != null) {
				// The item is stored as a string field, so the client receives JSON text nested
				// inside the JSON reply and must parse it a second time.
				response.setStorableItem( gson.toJson(storableItem));
				
				// The concrete class name tells the client which type the nested JSON describes,
				// since the declared type is only StorableItem.
				response.setStorableItemClassName(storableItem.getClass().getName());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Gson leaves out null fields by default, so a missing item yields a reply without
		// storableItem or storableItemClassName.
		String jsonStr = gson.toJson(response);

		res.setContentType("javascript/json");

		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

	}

}
