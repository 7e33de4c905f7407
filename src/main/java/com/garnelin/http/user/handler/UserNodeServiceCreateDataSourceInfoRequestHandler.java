/*
 * Adds a named data source info to an existing data collection of an organization, or returns the
 * existing one that has that name. While holding the organization's lock it finds the collection
 * by id and reports an error naming the id if it is missing. Otherwise it looks up the data source
 * by name within that collection. A missing source is created, its persistence id is appended to
 * the collection's id list, and the collection is saved. Either way the response carries the
 * source as DataSourceInfoJson. Exceptions from lookup or creation become the response error.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.IndexableDataSourceInfo;
import com.garnelin.data.index.IndexableDataSourceInfoImpl;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.persistance.StorableItem;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.DataSourceInfoJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataSourceInfoRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataSourceInfoResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceCreateDataSourceInfoRequestHandler extends UserNodeServiceRequestHandler {

	private static UserNodeServiceRequestHandler requestHandler;
	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	Logger log = Logger.getLogger(this.getClass().getName());
	private UserManager userManager = UserManager.getInstance();
	private Gson gson = null;

	/**
	 * Public, but getInstance caches one shared handler.
	 */
	public UserNodeServiceCreateDataSourceInfoRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try {
			PerformanceMonitor.startTime("UserNodeServiceCreateDataSourceInfoRequestHandler.handleRequest");

			String json = req.getParameter("json");
			UserNodeCreateDataSourceInfoRequestJson jsonRequest = gson.fromJson(json,
					UserNodeCreateDataSourceInfoRequestJson.class);
			Organization organization = userManager.getOrganization(jsonRequest.getOrganizationId());
			SearchIndex searchIndex = null;
			IndexableDataSourceInfo indexableDataSourceInfo = null;
			UserNodeCreateDataSourceInfoResponseJson jsonResponse = new UserNodeCreateDataSourceInfoResponseJson();
			if (organization != null) {
				// Serializes the collection lookup, the name check and the id-list update for one
				// organization, so two requests for the same name are not both created, provided
				// the same Organization instance is returned for an id.
				synchronized (organization) {

					SearchIndex existingSearchIndex = nodeServiceManager
							.getSearchIndex(jsonRequest.getDataCollectionId(), organization);
					searchIndex = existingSearchIndex;
					if (existingSearchIndex == null) {
						log.error(
								"DataCollection with id:" + jsonRequest.getDataCollectionId() + " does not exist.");
						jsonResponse.setError("Data collection with id:" + jsonRequest.getDataCollectionId()
								+ " does not exist");
					} else {
						try {
							// The name is matched within this collection and organization only, so
							// the same name can exist in another collection.
							indexableDataSourceInfo = nodeServiceManager.getIndexableDataSourceInfo(
									jsonRequest.getDataSourceInfoName(), searchIndex, organization);
							if (indexableDataSourceInfo == null) {
								log.info(
										"Creating new indexableDataSourceInfo " + jsonRequest.getDataSourceInfoName());
								indexableDataSourceInfo = nodeServiceManager.createIndexableDataSourceInfo(
										jsonRequest, organization);
								// The created object must be a StorableItem to yield its id, and
								// an IndexableDataSourceInfoImpl for the JSON conversion; a failed
								// cast lands in the catch below as an error message.
								String dataSourceInfoId = ((StorableItem) indexableDataSourceInfo).getPersistanceId();
								// The id is appended in memory first and then saved with
								// updateSearchIndex. If that update throws, the id stays in the
								// in-memory list and the response has an error instead of the
								// source JSON.
								searchIndex.getIndexableDataSourceId().add(dataSourceInfoId);
								nodeServiceManager.updateSearchIndex(searchIndex, organization);
								DataSourceInfoJson dataSourceInfoJson = nodeServiceManager
										.createDataSourceInfoJson((IndexableDataSourceInfoImpl) indexableDataSourceInfo);
								jsonResponse.setDataSourceInfoJson(dataSourceInfoJson);
							} else {
								// An existing source is returned as a normal result with no error
								// set, so only the log tells it apart from a new one.
								DataSourceInfoJson dataSourceInfoJson = nodeServiceManager
										.createDataSourceInfoJson((IndexableDataSourceInfoImpl) indexableDataSourceInfo);
								jsonResponse.setDataSourceInfoJson(dataSourceInfoJson);
								log.warn(indexableDataSourceInfo.getName() + " already exists.");
							}
						} catch (Exception e) {
							// The exception message may be null; Gson's default settings leave
							// null fields out, so the response would then show no error at all.
							jsonResponse.setError(e.getMessage());
						}
					}
				}
			} else {
				// Organization lookup failed, so no collection is searched and only the error code
				// is returned.
				jsonResponse.setError("organizationDoesNotExist");
				log.error("Organization with id:" + jsonRequest.getOrganizationId() + " does not exist.");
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
			PerformanceMonitor.endTime("UserNodeServiceCreateDataSourceInfoRequestHandler.handleRequest");
		}
	}

	/**
	 * Lazily creates and caches one handler; later calls return the cached instance.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UserNodeServiceCreateDataSourceInfoRequestHandler();
		}
		return requestHandler;
	}
}
