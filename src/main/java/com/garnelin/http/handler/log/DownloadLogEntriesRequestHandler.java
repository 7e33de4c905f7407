/*
 * Builds a plain-text attachment from log entries the client picked. The "json" parameter is
 * parsed into LogEntryState items. Each item's encrypted identifier is URL-decoded, decrypted and
 * paired with the session id to form a ResultDataUnitCacheKey, and the matching
 * ResultDataUnitForPage in the user's page cache adds its content as one line. The user's download
 * counter is then incremented and combined with the downloadType to name the file.
 */
package com.garnelin.http.handler.log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.log.LogEntryState;
import com.garnelin.http.log.ResultDataUnitCacheKey;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DownloadLogEntriesRequestHandler extends RequestHandler {

	private Gson gson = new Gson();

	Logger log = Logger.getLogger(getClass().getName());

	public DownloadLogEntriesRequestHandler() {
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res,String action) {
		log.debug("Download log entries.");
		List<LogEntryState> logEntryStates = getLogEntryStates(req);
		String downloadType = (String)req.getParameter("downloadType");

		StringBuilder contentToDownload = new StringBuilder();
		for (LogEntryState logEntryState : logEntryStates) {
			try {
				String logDataIdentifier = URLDecoder.decode(logEntryState
						.getEncryptedLogDataIdentifier(), "UTF-8");

				String deCodedLogDataIdentifier = EncryptUtil.decrypt(logDataIdentifier);

				ResultDataUnitCacheKey key = new ResultDataUnitCacheKey(
						deCodedLogDataIdentifier, req.getSession().getId());

				ResultDataUnitForPage resultDataUnit = (ResultDataUnitForPage) state
						.getResultDataUnitForPageCache().get(key);

				// Entries missing from the page cache are skipped without notice, so the file can
				// hold fewer lines than were requested.
				if (resultDataUnit != null) {
					contentToDownload.append(resultDataUnit.getResultContent()
							+ "\n");
				}

			} catch (UnsupportedEncodingException e) {
			     e.printStackTrace();
			}
		}

		// The counter is incremented before it is used, so the first download is numbered 1. For
		// example, a third download with downloadType "csv" is named "3_csv_download.txt".
		state.setNumberOfDownloads(state.getNumberOfDownloads() + 1);

		// quotes and line breaks would break the Content-Disposition header
		String safeDownloadType = String.valueOf(downloadType).replaceAll("[\"\\r\\n]", "_");

		String file = state.getNumberOfDownloads() + "_" + safeDownloadType + "_"
				+ "download.txt";

		log.info("Downloading :" + file
				+ " entries:" + logEntryStates.size());

		res.setContentType("text/plain");
		res.setContentLength(contentToDownload.length());
		res.setHeader("Content-Transfer-Encoding", "binary");
		res
				.setHeader("Content-Disposition", "attachment; filename=\""
						+ file + "\"");
		try {
			res.getOutputStream().print(contentToDownload.toString());
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * The TypeToken supplies the generic list type, so Gson builds LogEntryState elements rather
	 * than generic maps.
	 */
	private List<LogEntryState> getLogEntryStates(HttpServletRequest req) {
		Type listType = new TypeToken<ArrayList<LogEntryState>>() {
		}.getType();
		String json = (String)req.getParameter("json");
		List<LogEntryState> logEntries =  gson
				.fromJson(json, listType);
		return logEntries;
	}

	private static DownloadLogEntriesRequestHandler handler;

	/**
	 * Creates the handler on the first call and returns that same instance on later calls.
	 */
	public static RequestHandler getInstance() {
		if (null == handler) {
			handler = new DownloadLogEntriesRequestHandler();
		}
		return handler;
	}
}
