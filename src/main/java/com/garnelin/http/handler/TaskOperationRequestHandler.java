/*
 * Lets an admin pause, resume or cancel a search index task named by the taskId request parameter.
 * The handler checks the current user's admin flag, looks the task up in the shared
 * SearchIndexManager and dispatches on the operation parameter. A non-admin request only logs the
 * user's persistence id and email. No branch writes a response body, and getInstance creates one
 * shared instance on its first call.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.task.SearchIndexTask;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.json.UserJson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class TaskOperationRequestHandler extends RequestHandler {

	static Logger log = Logger.getLogger(TaskOperationRequestHandler.class);

	private static RequestHandler handler;
	private SearchIndexManager indexManager;
	GsonBuilder builder = null;
	Gson gson = null;

	public TaskOperationRequestHandler() {
		// The manager is fetched once here and reused by every request this instance handles.
		indexManager = SearchIndexManager.getSearchIndexManager();
		builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {
		String operation = req.getParameter("operation");
		String id = req.getParameter("taskId");

		log.info("Task operation:" + operation + " id:" + id);
		
		UserJson currentUser = UserManagerClient.getCurrentUser(req, true);
		if(currentUser.getPermissions().isAdmin()) {
			SearchIndexTask task = indexManager.getTaskWithId(id);
			// An unknown taskId yields no task, so the request does nothing and writes no
			// response.
			if (task != null) {
				// Matching is case-sensitive, and any operation other than pause, resume or cancel
				// is ignored.
				if (operation.equals("pause")) {
					task.pauseTask();
				} else if(operation.equals("resume")) {
					task.resumeTask();
				} else if(operation.equals("cancel")) {
					task.cancelTask();
				}
			}
		} else {
			log.warn("Attempt to perform operation without permission. user:" + currentUser.getPersistanceId() + " email:" + currentUser.getEmail());
		}
		
	}
	
	/**
	 * The instance is created on the first call and the same one is returned after that.
	 */
	public static RequestHandler getInstance() {
		if(handler == null) {
			handler = new TaskOperationRequestHandler();
		}
		
		return handler;
	}
}
