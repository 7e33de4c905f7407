/*
 * Handles a servlet request that sets which data file tree nodes are selected for the user. It
 * reads a JSON array of node ids from the "ids" parameter and passes it, with the user's search
 * state, to DataFileStateManager. Callers get the handler through getInstance, which builds one
 * shared object on first use.
 */
package com.garnelin.data.file.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SetTreeNodeSelectionStateRequestHandler extends RequestHandler {

	Logger log = Logger.getLogger(this.getClass().getName());

	private DataFileStateManager dataFileStateManager = DataFileStateManager.getInstance();

	/**
	 * Shared instance built on the first getInstance call; the private constructor leaves
	 * getInstance as the only way to obtain a handler.
	 */
	private static SetTreeNodeSelectionStateRequestHandler handler = null;

	private SetTreeNodeSelectionStateRequestHandler() {

	}

	/**
	 * Sets the selection state of the nodes whose ids are given in the
	 * request parameter ids (json list).
	 * 
	 * @param state
	 * @param req
	 * @param res
	 * @param action
	 * 
	 */
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {

		String ids = req.getParameter("ids");

		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		@SuppressWarnings("rawtypes")
		List idList = gson.fromJson(ids, List.class);
		if (idList != null) {
			dataFileStateManager.setDataFileSelectionState(state, idList);
		}
	}

	public static SetTreeNodeSelectionStateRequestHandler getInstance() {
		if (handler == null) {
			handler = new SetTreeNodeSelectionStateRequestHandler();
		}
		return handler;
	}

}
