/*
 * Deletes one stored item named by persistence id, type and namespace, which are read from a JSON
 * object in the "json" request parameter. The handler is a single eagerly created instance whose
 * Gson both parses the request and writes the reply. The namespace string is wrapped in a
 * CustomNameSpaceProvider and passed with the id and type to the shared DiskPersistanceManager.
 * The reply carries the requested id whatever the outcome of the delete.
 */
package com.garnelin.http.user.node.storable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.data.persistance.CustomNameSpaceProvider;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.http.SearchUserState;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ConfigDeleteStroableItemHandler extends AdminRequestHandler {

	private static AdminRequestHandler	handler		= new ConfigDeleteStroableItemHandler();

	private DiskPersistanceManager						persistanceManager	= DiskPersistanceManager
																.getInstance();

	Logger									log					= Logger
																.getLogger(this
																		.getClass()
																		.getName());

	private Gson								gson;

	private ConfigDeleteStroableItemHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	public static AdminRequestHandler getInstance() {
		return handler;
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {

		DeleteStorableItemJsonResponse response = new DeleteStorableItemJsonResponse();

		String json = req.getParameter("json");

		DeleteStorableItemRequestJson request = gson.fromJson(json,
				DeleteStorableItemRequestJson.class);

		String persistanceId = request.getPersistanceId();

		String persistanceType = request.getPersistanceType();

		String nameSpace = request.getNameSpace();

		// The id is set before the delete, so it is echoed even when deleteItem throws.
		response.setId(persistanceId);

		NameSpaceProvider nameSpaceProvider = new CustomNameSpaceProvider(
				nameSpace);

		try {
			log.info("Deleting " + nameSpace + " type:" + persistanceType
					+ " id:" + persistanceId);
			persistanceManager.deleteItem(persistanceId, persistanceType,
					nameSpaceProvider);
		} catch (Exception e) {
			// Delete failures only print a stack trace to standard error, and the reply written
			// below does not change.
			e.printStackTrace();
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
