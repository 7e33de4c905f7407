/*
 * Creates a named data collection (a search index) for an organization, or reports the existing
 * one when that name is already taken. While holding the organization's lock it looks the name up
 * and checks the organization's collection cap. It then generates a time-based id, builds the
 * index namespace and creates the index. Finally it attaches the index to the organization and
 * grants access to the organization's users. The response carries the collection id and name plus
 * an organization snapshot, or an error code. Timing is started at entry and always ended in
 * finally.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataCollectionRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataCollectionResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceCreateDataCollectionRequestHandler extends UserNodeServiceRequestHandler {

	private static UserNodeServiceRequestHandler requestHandler;
	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	Logger log = Logger.getLogger(this.getClass().getName());
	private UserManager userManager = UserManager.getInstance();
	private SearchIndexManager indexManager = SearchIndexManager.getSearchIndexManager();
	private Gson gson = null;

	/**
	 * Public, but callers going through getInstance share one cached handler and its Gson.
	 */
	public UserNodeServiceCreateDataCollectionRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try {
			// Timing starts before any work, so the matching endTime in finally runs on every
			// path, including exceptions.
			PerformanceMonitor.startTime("UserNodeServiceCreateDataCollectionRequestHandler.handleRequest");
			String json = req.getParameter("json");
			UserNodeCreateDataCollectionRequestJson jsonRequest = gson.fromJson(json,
					UserNodeCreateDataCollectionRequestJson.class);
			Organization organization = userManager.getOrganization(jsonRequest.getOrganizationId());
			SearchIndex searchIndex = null;
			UserNodeCreateDataCollectionResponseJson jsonResponse = new UserNodeCreateDataCollectionResponseJson();
			if (organization != null) {

				// Locking on the organization makes the name check, the limit check and the add
				// one step for concurrent requests, as long as getOrganization returns the same
				// Organization instance for an id.
				synchronized (organization) {
					SearchIndex existingSearchIndex = nodeServiceManager
							.getSearchIndexWithName(jsonRequest.getName(), organization);
					// An existing collection with this name is reused, so the response still
					// reports its id and name.
					searchIndex = existingSearchIndex;
					if (existingSearchIndex == null) {
						// The cap is compared against the current id list. With a maximum of 5, a
						// list of 4 lets a fifth be created, while a list of 5 is refused with
						// "maxDataCollectionLimitReached".
						if (organization.getSearchIndexIdList().size() >= organization.getMaxSearchIndexesAllowed()) {
							log.warn("Max limit for data collections for organization:" + organization.getPersistanceId() + " reached, not creating new data collection.");
							jsonResponse.setError("maxDataCollectionLimitReached");
						} else {
							String searchIndexId = TimeBasedIdGenerator.getInstance()
									.getNextId(SearchIndex.PERSISTANCE_TYPE);
							// Starts from USER_ANONYMOUS and switches to USER_KNOWN for
							// non-anonymous organizations; the marker becomes part of the index
							// file name.
							String anonymousStr = Constants.USER_ANONYMOUS;
							if (!organization.isAnonymous()) {
								anonymousStr = Constants.USER_KNOWN;
							}
							String indexNameSpace = IndexUtil.getIndexFileName(organization.getPersistanceId(),
									jsonRequest.getName(), searchIndexId, anonymousStr);
							String indexMainDisk = organization.getIndexMainDisk();
							// The new index is placed on the organization's main index disk.
							searchIndex = indexManager.createNewSearchIndex(searchIndexId,
									jsonRequest.getName(), organization, indexNameSpace, indexMainDisk);

							// The index is attached to the organization first, and access is then
							// granted to each of its users for the new collection id.
							nodeServiceManager.addSearchIndexToOrganization(searchIndex, organization);
							// Add access
							nodeServiceManager.allowDataCollectionAccessForOrganizationUsers(
									organization.getUsers(), searchIndex.getPersistanceId(),
									organization.isAnonymous());

							log.info("Creating new data collection:" + searchIndex + " organization:"
									+ organization.getPersistanceId());
						}
					} else {
						log.warn("Search index with name " + jsonRequest.getName()
								+ " already exists in organization " + organization + ", not creating new index.");
					}
				}
				// searchIndex stays null only when the cap refused creation; then no id or name is
				// set, but the organization snapshot is still returned.
				if (searchIndex != null) {
					jsonResponse.setDataCollectionId(searchIndex.getPersistanceId());
					jsonResponse.setDataCollectionName(searchIndex.getName());
				}
				// The snapshot is built after the lock is released, so it reflects any collection
				// added above.
				OrganizationJson orgJson = nodeServiceManager.convertOrganizationJson(organization);
				jsonResponse.setOrganizationJson(orgJson);
			} else {
				// An unknown organization id yields only an error code, with no organization
				// snapshot.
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
			PerformanceMonitor.endTime("UserNodeServiceCreateDataCollectionRequestHandler.handleRequest");
		}
	}

	/**
	 * Lazily creates and caches one handler; later calls return the cached instance.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UserNodeServiceCreateDataCollectionRequestHandler();
		}
		return requestHandler;
	}
}
