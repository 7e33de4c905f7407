/*
 * Lists the indexing tasks that belong to the current organization as a JSON array. handleRequest
 * takes the index manager's task list and copies the organization's tasks while holding that
 * list's lock. It then turns each task into a SearchIndexTaskJSON with a user-facing name and a
 * state label. The session user is needed to turn a file task's filesystem path into the path that
 * user sees.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.file.DataFileManager;
import com.garnelin.data.hub.task.SendFileToIndexingQueueTask;
import com.garnelin.data.hub.task.SendSampleDataToIndexTask;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.index.http.SearchIndexTaskJSON;
import com.garnelin.data.task.SearchIndexTask;
import com.garnelin.data.task.TaskState;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetTaskListRequestHandler extends RequestHandler {

	static Logger log = Logger.getLogger(GetTaskListRequestHandler.class);

	private static RequestHandler handler;

	/**
	 * Source of the task list that is filtered on each request.
	 */
	private SearchIndexManager indexManager = SearchIndexManager.getSearchIndexManager();

	GsonBuilder builder = null;

	Gson gson = null;

	public GetTaskListRequestHandler() {
		builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		// This list comes from the index manager and is only iterated under its lock, inside
		// getTaskListForOrganization.
		List<SearchIndexTask> searchIndexingTaskList = indexManager.getSearchIndexingTaskList();
		
		OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req,true);
		UserJson userJson = state.getUser();
		
		// From here on the variable refers to a new list owned by this request, so the loop below
		// needs no lock.
		searchIndexingTaskList = getTaskListForOrganization(currentOrganization,searchIndexingTaskList);
		
		List<SearchIndexTaskJSON> taskJsons = new ArrayList<SearchIndexTaskJSON>();

		for (SearchIndexTask searchIndexTask : searchIndexingTaskList) {
			SearchIndexTaskJSON searchIndexTaskJson = getSearchIndexTaskJson(searchIndexTask,userJson);
			taskJsons.add(searchIndexTaskJson);
		}

		String jsonStr = gson.toJson(taskJsons);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

	}

	private void addDummyTasks(List<SearchIndexTaskJSON> taskJsons) {
		SearchIndexTaskJSON taskJson = new SearchIndexTaskJSON();
		taskJson.setBytesProcessed(100);
		taskJson.setEntriesProcessed(100);
		taskJson.setOrderInQueue(1);
		taskJson.setTaskId("t1");
		taskJson.setTaskName(
				"/home/devuser/work/LOG/GarneLin2/GarnelinAPILib/src/com/garnelin/http/handler/GetTaskListRequestHandler.java");
		taskJson.setTaskState("PROGRESSING");

		taskJsons.add(taskJson);

		taskJson = new SearchIndexTaskJSON();
		taskJson.setBytesProcessed(100);
		taskJson.setEntriesProcessed(100);
		taskJson.setOrderInQueue(1);
		taskJson.setTaskId("t1");
		taskJson.setTaskName(
				"/home/devuser/work/LOG/GarneLin2/GarnelinAPILib/src/com/garnelin/http/handler/GetTaskListRequestHandler.java");
		taskJson.setTaskState("PROGRESSING");

		taskJsons.add(taskJson);

		taskJson = new SearchIndexTaskJSON();
		taskJson.setBytesProcessed(100);
		taskJson.setEntriesProcessed(100);
		taskJson.setOrderInQueue(1);
		taskJson.setTaskId("t1");
		taskJson.setTaskName(
				"/home/devuser/work/LOG/GarneLin2/GarnelinAPILib/src/com/garnelin/http/handler/GetTaskListRequestHandler.java");
		taskJson.setTaskState("PROGRESSING");

		taskJsons.add(taskJson);
	}

	/**
	 * The task name defaults to the task id. File tasks show their file path converted to the
	 * user's view, and sample data tasks show the generator name. The state is the enum's
	 * toString, except DEPENDANCY_PAUSED, which becomes "PAUSED". Bytes processed and order in
	 * queue are not set here.
	 */
	private SearchIndexTaskJSON getSearchIndexTaskJson(SearchIndexTask searchIndexTask, UserJson user) {
		SearchIndexTaskJSON taskJson = new SearchIndexTaskJSON();
		taskJson.setTaskName(searchIndexTask.getTaskId());
		
		if(searchIndexTask instanceof SendFileToIndexingQueueTask){
			SendFileToIndexingQueueTask task = (SendFileToIndexingQueueTask)searchIndexTask;
			String userPath = DataFileManager.convertFileSystemPathToUserPath(user,task.getFilePath());
			taskJson.setTaskName(userPath);
		}else if(searchIndexTask instanceof SendSampleDataToIndexTask){
			SendSampleDataToIndexTask task = (SendSampleDataToIndexTask)searchIndexTask;
			taskJson.setTaskName(task.getSampleDataGeneratorName());
		}
		
		taskJson.setEntriesProcessed(searchIndexTask.getNumEntriesProcessed());
		taskJson.setTaskId(searchIndexTask.getTaskId());
		taskJson.setTaskState(searchIndexTask.getTaskState().toString());
		
		if(searchIndexTask.getTaskState().equals(TaskState.DEPENDANCY_PAUSED)){
			taskJson.setTaskState("PAUSED");
		}
		
		return taskJson;
	}

	/**
	 * Copies the tasks whose organization id equals the current organization's id. A null
	 * organization, or a task with no organization id, never matches, so a missing organization
	 * yields an empty list. The synchronized block excludes only other code that locks the same
	 * list object.
	 */
	private List<SearchIndexTask> getTaskListForOrganization(OrganizationJson currentOrganization,
			List<SearchIndexTask> searchIndexingTaskList) {
		List<SearchIndexTask> taskList = new ArrayList<SearchIndexTask>();
		
		synchronized(searchIndexingTaskList){
		for (SearchIndexTask searchIndexTask : searchIndexingTaskList) {
			if(searchIndexTask.getOrganizationId() != null && currentOrganization != null && searchIndexTask.getOrganizationId().equals(currentOrganization.getId())){
				taskList.add(searchIndexTask);
			}
		}
		}
		
		return taskList;
	}

	/**
	 * Lazily creates the handler once and then returns that same instance.
	 */
	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new GetTaskListRequestHandler();
		}

		return handler;
	}
}
