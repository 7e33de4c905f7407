/*
 * Serves one level of the data file tree as JSON. The "id" parameter picks the folder, and null or
 * "#" maps to the root "/". The folder's container node is loaded for the session user. Selection
 * metadata from the session state is applied to it, and then DataFileManager renders it. The
 * selection step comes before rendering so that the metadata is in place when the node serializers
 * read the "selected" flag. Write errors are only logged.
 */
package com.garnelin.data.file.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.file.DataFileManager;
import com.garnelin.data.file.tree.DataFileContainerNode;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * builds the JSON model for file service tree 
 * 
 *
 */

public class DataFileTreeNodeRequestHandler extends RequestHandler
{
    Logger log = Logger.getLogger(getClass().getName());
    
    private DataFileManager dataFileManager = DataFileManager.getInstance();
    private DataFileStateManager dataFileStateManager = DataFileStateManager.getInstance();
    private GsonBuilder builder = new GsonBuilder();
    private Gson gson = builder.create();

    private static DataFileTreeNodeRequestHandler handler;
    
    
    private DataFileTreeNodeRequestHandler()
    {
    }

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res, String action) 
    {
        
        boolean root = false;
        String id = req.getParameter("id");
        
        // A missing id is treated the same as '#'.
        if(id == null || id.equals("#")) //for root, the id is '#'
        {
            id = "/";
            root = true;
        }
        log.debug("getting nodes for path "+id);
        
        DataFileContainerNode dataFileContainerNode = dataFileManager.getDataFileContainerNode(state.getUser(), id);
        
        dataFileStateManager.setDataFileSelectionStateMetaData(state, dataFileContainerNode);
        
        String json = null;
        // The only difference between root and non-root requests is the boolean passed to
        // getJSonOutput: false for the root, true otherwise.
        if(root)
        {
            json = dataFileManager.getJSonOutput(state.getUser(), dataFileContainerNode, false);
        }
        else
        {
            json = dataFileManager.getJSonOutput(state.getUser(), dataFileContainerNode, true);
        }
        
        log.debug(json);
        
        // The content type string is sent exactly as written.
        res.setContentType("javascript/json");
        try
        {
            res.getWriter().write(json);
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
        }
    }
    
    public static DataFileTreeNodeRequestHandler getInstance()
    {
        if(handler == null)
        {
            handler = new DataFileTreeNodeRequestHandler();
        }
        return handler;
    }
}
