/*
 * Creates an organization from the request's id, name and anonymous flag. When configuration
 * enables it, the organization also gets a copy of each search index owned by the organization
 * whose id is "defaultOrganization". Each copy is a clone marked as a default index, with its data
 * source list emptied, and is registered for the new organization. The original's data source
 * infos are then cloned one by one into the new organization, and their new ids are linked to the
 * copy, which is saved. The new organization is updated once after all indexes are copied. The
 * response snapshot is built after copying, so it includes the copied indexes.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.IndexableDataSourceInfoImpl;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserNodeCreateOrganizationRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateOrganizationResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceCreateOrganizationRequestHandler extends UserNodeServiceRequestHandler {

	private static UserNodeServiceRequestHandler requestHandler;
	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	SearchIndexManager indexManager = SearchIndexManager.getSearchIndexManager();
	Logger log = Logger.getLogger(this.getClass().getName());
	private UserManager userManager = UserManager.getInstance();
	private Gson gson = null;

	/**
	 * Public, but getInstance caches one shared handler and its Gson.
	 */
	public UserNodeServiceCreateOrganizationRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try {
			PerformanceMonitor.startTime("UserNodeServiceCreateOrganizationRequestHandler.handleRequest");
			String json = req.getParameter("json");
			UserNodeCreateOrganizationRequestJson jsonRequest = gson.fromJson(json,
					UserNodeCreateOrganizationRequestJson.class);
			Organization organization = userManager.createNewOrganization(jsonRequest.getId(), jsonRequest.getName(),
					jsonRequest.isAnonymous());
			log.info("Created new organization " + organization);
			// The configuration flag is read on every request, so a change to it applies to the
			// next organization created.
			boolean addDefaultIndexToNewUser = Configuration.getInstance().isAddDefaultIndexToNewUser();
			if (addDefaultIndexToNewUser) {
				// Copying runs before the response is built, so the organization snapshot below
				// lists the copied indexes.
				addDefaultIndexToOrganization(organization);
			}
			UserNodeCreateOrganizationResponseJson jsonResponse = new UserNodeCreateOrganizationResponseJson();

			OrganizationJson orgJson = nodeServiceManager.convertOrganizationJson(organization);
			jsonResponse.setOrganizationJson(orgJson);

			String jsonStr = gson.toJson(jsonResponse);
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			PerformanceMonitor.endTime("UserNodeServiceCreateOrganizationRequestHandler.handleRequest");
		}

	}

	private void addDefaultIndexToOrganization(Organization newOrganization) {
		// The template organization is looked up by this fixed id; if it does not exist, nothing
		// is copied and this method does not update the new organization.
		Organization defaultOrganization = userManager.getOrganization("defaultOrganization");
		if (defaultOrganization != null) {
			List<String> defaultSearchIndexIds = defaultOrganization.getSearchIndexIdList();
			log.info("Setting default search indexs for organization:" + defaultSearchIndexIds);
			// create similar index for the organization and copy all the
			// indexabledatasource for it.
			for (String searchIndexId : defaultSearchIndexIds) {
				SearchIndex searchIndex = nodeServiceManager.getSearchIndex(searchIndexId, defaultOrganization);
				try {
					// Resetting the data source list means copyIndexableDataSourceInfo appends the
					// new ids to a fresh list, not to whatever list the clone carried over from
					// the original.
					SearchIndex newSearchIndex = (SearchIndex) searchIndex.clone();
					newSearchIndex.setDefaultIndex(true);
					newSearchIndex.setIndexableDataSourceId(new ArrayList<String>());
					// The instance returned by addSearchIndex is the one whose persistence id is
					// recorded and passed on.
					newSearchIndex = indexManager.addSearchIndex(newSearchIndex, newOrganization);
					newOrganization.getSearchIndexIdList().add(newSearchIndex.getPersistanceId());
					copyIndexableDataSourceInfo(defaultOrganization, newOrganization, searchIndex, newSearchIndex);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			try {
				// One update after the loop persists every copied index id; a failure is only
				// printed, and the response is still sent.
				userManager.updateOrganization(newOrganization);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void copyIndexableDataSourceInfo(Organization defaultOrganization, Organization newOrganization,
			SearchIndex searchIndex, SearchIndex newSearchIndex) {
		// The original index's source ids are walked, while the new ids are collected on the copy.
		List<String> indexableDataSourceIdList = searchIndex.getIndexableDataSourceId();
		for (String indexableDataSourceIdStr : indexableDataSourceIdList) {
			// Each source is copied on its own; any exception, such as a failed cast or a missing
			// source, is printed and skips only that source.
			try {
				IndexableDataSourceInfoImpl defaultIndexableDataSourceInfo = (IndexableDataSourceInfoImpl) nodeServiceManager
						.getIndexableDataSourceInfoFromId(indexableDataSourceIdStr, defaultOrganization);
				IndexableDataSourceInfoImpl newIndexableDataSourceInfo = (IndexableDataSourceInfoImpl) defaultIndexableDataSourceInfo
						.clone();
				newIndexableDataSourceInfo = nodeServiceManager.addIndexableDataSourceInfo(newIndexableDataSourceInfo,
						newOrganization);
				// The original's id order is kept. For example, sources [a, b] on the original
				// give the copy [a', b'], where a' and b' are the new ids, minus any source whose
				// copy failed.
				newSearchIndex.getIndexableDataSourceId().add(newIndexableDataSourceInfo.getPersistanceId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The copy is saved once, after all of its source ids are appended; this also runs when
		// the original had no sources.
		indexManager.updateSearchIndexForUser(newSearchIndex, newOrganization);
	}

	/**
	 * Lazily creates and caches one handler; later calls return the cached instance.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UserNodeServiceCreateOrganizationRequestHandler();
		}
		return requestHandler;
	}
}
