/*
 * Answers a request with the list of hosts configured across all organizations known to
 * UserManager. For each organization it turns the search engines, then the data hubs, into
 * HostInfoJson entries tagged with a host type. It skips entries the list already contains and
 * writes the whole list as JSON through Gson.
 */
package com.garnelin.http.user.node.storable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.HostInfo;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.SearchEngineInfo;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.HostInfoJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceGetConfiguredHosts extends UserNodeServiceRequestHandler {

	/**
	 * Created once when the class loads; getInstance always returns this same object, so every
	 * request shares the handler's fields.
	 */
	private static UserNodeServiceRequestHandler handler = new UserNodeServiceGetConfiguredHosts();
	private UserManager userManager = UserManager.getInstance();

	Logger log = Logger.getLogger(this.getClass().getName());
	private Gson gson;

	private UserNodeServiceGetConfiguredHosts() {

		GsonBuilder builder = new GsonBuilder();

		gson = builder.create();
	}

	public static UserNodeServiceRequestHandler getInstance() {
		return handler;
	}

	/**
	 * The request, the action string and any parameters are never read; the result depends only on
	 * the current organizations.
	 */
	@Override
	public void handleRequest(HttpServletRequest req,
			HttpServletResponse res, String action) {

		GetConfiguredHostsResponseJson response = new GetConfiguredHostsResponseJson();
		Organization[] allOrganizations = userManager.getAllOrganizations();
		List<HostInfoJson> hostsList = new ArrayList<HostInfoJson>();

		// A null organization array gives an empty hosts list rather than an error.
		if (allOrganizations != null) {
			for (int i = 0; i < allOrganizations.length; i++) {
				List<SearchEngineInfo> searchEnginesForOrganization = allOrganizations[i]
						.getSearchEnginesForOrganization();

				Iterator searchEngineIterator = searchEnginesForOrganization
						.iterator();
				while (searchEngineIterator.hasNext()) {
					SearchEngineInfo searchEngineInfo = (SearchEngineInfo) searchEngineIterator
							.next();

					HostInfoJson info = new HostInfoJson();
					info.setHostName(searchEngineInfo.getHostName());
					info.setPort(searchEngineInfo.getPort());
					info.setHostType(HostInfo.HOST_TYPE_SEARCHENGINENODE);
					info.setDisabled(searchEngineInfo.isDisabled());

					// contains() relies on HostInfoJson.equals, so whether a host shared by two
					// organizations appears once depends on how that class defines equality; list
					// order follows organization order, with search engines before data hubs.
					if (!hostsList.contains(info)) {
						hostsList.add(info);
					}
				}

				List<HostInfo> dataHubs = allOrganizations[i].getDataHubs();
				Iterator dataHubIterator = dataHubs.iterator();
				while (dataHubIterator.hasNext()) {
					HostInfo hostInfo = (HostInfo) dataHubIterator.next();

					HostInfoJson info = new HostInfoJson();
					info.setHostName(hostInfo.getHostName());
					info.setPort(hostInfo.getPort());
					info.setHostType(HostInfo.HOST_TYPE_DATAHUB);
					info.setDisabled(hostInfo.isDisabled());

					if (!hostsList.contains(info)) {
						hostsList.add(info);
					}
				}

			}
		}

		response.setHostsList(hostsList);

		String jsonStr = gson.toJson(response);

		res.setContentType("javascript/json");

		// If writing fails, the error is only logged, and the client may receive an empty or
		// partial body.
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
}
