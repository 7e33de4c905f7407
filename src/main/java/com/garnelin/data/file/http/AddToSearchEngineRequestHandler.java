/*
 * Handles a request to index a set of files. It decodes a JSON list of FilesToIndexStateHolderJSon
 * from the request. It can also change the process-wide shard limit. It drops cached search option
 * state for the affected data collections. It then asks SearchIndexManager to build indexing tasks
 * from the list. Each task's path is rewritten from the user's tree path to a file system path
 * before the tasks are queued, and the pool thread that consumes them is then started. No response
 * body is written.
 */
package com.garnelin.data.file.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.file.DataFileManager;
import com.garnelin.data.file.FileSecurityException;
import com.garnelin.data.hub.task.SendFileToIndexingQueueTask;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.searchoptions.http.SearchOptionsDataCollectionState;
import com.garnelin.data.searchoptions.http.SearchOptionsState;
import com.garnelin.data.task.SearchIndexTask;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Handles the request where user is adding data that is
 * passed to local or distributed indexing 
 * 
 *
 */
public class AddToSearchEngineRequestHandler extends RequestHandler
{
    Logger log = Logger.getLogger(getClass().getName());
    private static AddToSearchEngineRequestHandler handler;
    private SearchIndexManager searchIndexManager = SearchIndexManager.getSearchIndexManager();
    
    private AddToSearchEngineRequestHandler()
    {
        
    }

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res, String action) {
        
        // The value is a JSON array; when the parameter is missing Gson returns null instead of a
        // list.
        String holderListStr = req.getParameter("holderDataList");
        
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // FilesToIndexStateHolderJSon objects instead of generic maps.
        Type listType = new TypeToken<ArrayList<FilesToIndexStateHolderJSon>>(){}.getType();
        List<FilesToIndexStateHolderJSon> holderList = gson.fromJson(holderListStr, listType );
        
        OrganizationJson currentOrg = UserManagerClient.getCurrentOrganization(req, true);
        
        String maxShardsPerTimeInterval = req.getParameter("maxShardsPerTimeInterval");
        // This changes the shared Configuration singleton, so the new limit applies to all later
        // work, not only this request; a non-integer value throws NumberFormatException.
        if(maxShardsPerTimeInterval != null)
        {
            Configuration configuration = Configuration.getInstance();
            configuration.setMaxShardsPerTimeInterval(Integer.parseInt(maxShardsPerTimeInterval));
        }
        // Runs before the tasks are created so that search option state cached for these data
        // collections is cleared once new data is added.
        updateSearchOptionsState(state.getSearchOptionsState(), holderList);
        log.debug("Add to index request "+ holderList);
        
        List<SearchIndexTask> searchIndexingTasks = searchIndexManager.getSendFilesToIndexingQueueTask(holderList, currentOrg);
        
        try
        {
            // Paths must be converted before queuing so queued tasks carry file system paths; if
            // conversion throws, the queue call is skipped and none of this request's tasks are
            // queued.
            updateFileSystemPathsForTasks(searchIndexingTasks, state.getUser());
            
            log.debug("Adding indexing tasks " + searchIndexingTasks + " to queue");
            searchIndexManager.queueIndexingTask(searchIndexingTasks);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Called even when queuing failed above.
        searchIndexManager.startAddTasksToPoolThread();
    }

    /**
     * Rewrites each task in place, resolving its user-relative path inside the user's namespace.
     * Every element is cast to SendFileToIndexingQueueTask, so any other task type in the list
     * throws ClassCastException.
     */
    public void updateFileSystemPathsForTasks(
            List<SearchIndexTask> searchIndexingTasks, UserJson user) throws FileSecurityException {
        
        for (Iterator<SearchIndexTask> iterator = searchIndexingTasks
                .iterator(); iterator.hasNext();) {
            
            SendFileToIndexingQueueTask indexFileTask = (SendFileToIndexingQueueTask) iterator.next();
            String filePath = indexFileTask.getFilePath();
            filePath = DataFileManager.convertUserPathToFileSystemPath(user.getNameSpace(),filePath);
            indexFileTask.setFilePath(filePath);
        }
    }

    /**
     * Removes the entry for each holder's data collection id from the map returned by
     * getIndexToStateMap. Ids with no entry are ignored, and a null state leaves everything as it
     * is.
     */
    private void updateSearchOptionsState(SearchOptionsState searchOptionsState,
            List<FilesToIndexStateHolderJSon> holderList) 
    {
        log.info("Reset search options state in index as new indexes are added.");
        if(searchOptionsState != null)
        {
            Map<String, SearchOptionsDataCollectionState> indexToDateMap = searchOptionsState.getIndexToStateMap();
            for (Iterator<FilesToIndexStateHolderJSon> iterator = holderList
                    .iterator(); iterator.hasNext();) 
            {
                FilesToIndexStateHolderJSon filesToIndexStateHolderJSon = iterator.next();
                indexToDateMap.remove(filesToIndexStateHolderJSon.getDataCollectionId());
            }
        }
        
    }

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static AddToSearchEngineRequestHandler getInstance()
    {
        if(handler == null)
        {
            handler = new AddToSearchEngineRequestHandler();
        }
        return handler;
    }
}
