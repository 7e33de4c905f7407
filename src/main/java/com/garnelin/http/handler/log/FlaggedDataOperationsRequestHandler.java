/*
 * Serves two operations on the user's set of flagged log entries, chosen by the "operation"
 * parameter. GET copies the set into a list and sorts it by date and line number, reversing it
 * when the configuration asks for descending order. Each entry is then wrapped in
 * ResultDataUnitForPageExtraInfo, and LogDataRequestHandler assigns data-source icon numbers
 * before the list is returned. CLEAR unflags each entry, resets its color to white and empties the
 * set, and the response then carries no entries. Any other value also yields an empty response.
 * The instance is created eagerly in a static field.
 */
package com.garnelin.http.handler.log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.handler.ResultDataUnitForPageExtraInfo;
import com.garnelin.http.log.LogEntryState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FlaggedDataOperationsRequestHandler extends RequestHandler {

	private Gson gson = null;
	Logger  log = Logger.getLogger(getClass().getName());
	private static FlaggedDataOperationsRequestHandler  handler = new FlaggedDataOperationsRequestHandler();
	private Configuration configuration  = Configuration.getInstance();

	public FlaggedDataOperationsRequestHandler() {
		gson = new GsonBuilder().create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res,String action) {
		String opearation = (String)req.getParameter("operation");

		FlaggedLogDataResponse response = new FlaggedLogDataResponse();
		// The comparison is case-sensitive, so only the exact values "GET" and "CLEAR" trigger an
		// operation.
		if (opearation.equals("GET")) {
			log.info("Getting flagged data.");
			Set<ResultDataUnitForPage> flaggedLogEntrySet = state.getFlaggedLogEntrySet();
			// The set is copied because a Set cannot be sorted in place, and the copy leaves the
			// session's set unchanged.
			List<ResultDataUnitForPage> flaggedEntryList = new ArrayList<ResultDataUnitForPage>(flaggedLogEntrySet);
			if(configuration.isLogDataDescendingOrder())
			{
				// Descending order comes from an ascending sort followed by a reverse, so the
				// newest date and the highest line number come first.
				Collections.sort(flaggedEntryList, SortByDateAndLineNumberComparator.INSTANCE);
		        Collections.reverse(flaggedEntryList);
			}
			else
			{
				Collections.sort(flaggedEntryList, SortByDateAndLineNumberComparator.INSTANCE);
			}
			List<ResultDataUnitForPageExtraInfo> flaggedEntryListExtraInfo = getResultDataUnitForPageExtraInfo(flaggedEntryList);
			response.setResultDataUnits(flaggedEntryListExtraInfo);
		}
		else if (opearation.equals("CLEAR")) {

			Set<ResultDataUnitForPage> flaggedLogEntrySet = state.getFlaggedLogEntrySet();
			// Each LogEntryState is changed in place, so anything else that refers to these
			// entries sees them as unflagged and white.
			for (Iterator<ResultDataUnitForPage> iterator = flaggedLogEntrySet.iterator(); iterator.hasNext();) {
				ResultDataUnitForPage resultDataUnitForPage = iterator.next();
				LogEntryState logEntryState = resultDataUnitForPage.getLogEntryState();
				logEntryState.setFlagged(false);
				logEntryState.setColorCode("#FFFFFF");
			}

			// The set is emptied only after the loop, so the iterator never sees the set change
			// while it is in use.
			state.getFlaggedLogEntrySet().clear();
		}

		String json = gson.toJson(response);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(json);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Wraps the entries in their sorted order, then assigns icon numbers across the whole list in
	 * one call.
	 */
	private List<ResultDataUnitForPageExtraInfo> getResultDataUnitForPageExtraInfo(
			List<ResultDataUnitForPage> flaggedEntryList) {
		List<ResultDataUnitForPageExtraInfo> extraInfoList = new ArrayList<ResultDataUnitForPageExtraInfo>();
		for (Iterator<ResultDataUnitForPage> iterator = flaggedEntryList.iterator(); iterator.hasNext();) {
			ResultDataUnitForPage resultDataUnitForPage = iterator.next();
			ResultDataUnitForPageExtraInfo resultDataUnitForPageExtraInfo = new ResultDataUnitForPageExtraInfo(resultDataUnitForPage);
			extraInfoList.add(resultDataUnitForPageExtraInfo);
		}
		LogDataRequestHandler.assignIconNumberToDataSource(extraInfoList);
		return extraInfoList;
	}

	public static RequestHandler getInstance() {
		return handler;
	}
}
