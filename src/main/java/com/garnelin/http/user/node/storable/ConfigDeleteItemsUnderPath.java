/*
 * Admin handler that deletes the file or folder named by the path parameter under the configured
 * base folder and answers with a DeleteItemsUnderPathResponse as JSON. One instance is created
 * eagerly and handed out by getInstance. A target containing two dots is refused with Invalid
 * Path; otherwise FileUtils.forceDelete removes it, directories included, and any exception
 * becomes the error. The JSON is written in every case.
 */
package com.garnelin.http.user.node.storable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.SearchUserState;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ConfigDeleteItemsUnderPath extends AdminRequestHandler {

	private static AdminRequestHandler handler = new ConfigDeleteItemsUnderPath();

	Logger log = Logger.getLogger(this.getClass().getName());

	private Gson gson;

	private Configuration configuration = Configuration.getInstance();

	private ConfigDeleteItemsUnderPath() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	public static AdminRequestHandler getInstance() {
		return handler;
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {

		DeleteItemsUnderPathResponse response = new DeleteItemsUnderPathResponse();

		String path = req.getParameter("path");

		try {

			// For example path notes becomes /notes, so a base folder /srv/base gives the target
			// /srv/base/notes; a missing parameter throws here and lands in the catch.
			if (!path.startsWith("/")) {
				path = "/" + path;
			}

			String finalPath = configuration.getBaseFolder() + path;

			// Checked on the joined string, so any name containing two dots is refused as well.
			if (finalPath.contains("..")) {
				response.setError("Invalid Path");
			} else {

				log.info("Delete:" + finalPath);

				FileUtils.forceDelete(new File(finalPath));
			}

		} catch (Exception e) {

			log.error(e.getMessage(), e);

			response.setError(e.getMessage());

		}

		// Gson leaves null fields out by default, so a successful delete writes {}.
		String jsonStr = gson.toJson(response);

		res.setContentType("javascript/json");

		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

	}

}
