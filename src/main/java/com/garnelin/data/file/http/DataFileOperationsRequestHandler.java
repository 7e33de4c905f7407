/*
 * Runs file tree operations requested by admin users. The "operation" parameter picks one of four
 * handlers: delete, move, createFolder or rename. Each handler parses its own parameters, calls
 * DataFileManager as the session user, and turns the FileOperationsResult into a
 * FileOperationsJSonResponse through getFileOperationsJSonResponse. The shared Gson instance
 * parses id lists and serializes the response. A non-admin caller gets an error response. A
 * missing or unknown operation, or a move with incomplete input, writes no body.
 */
package com.garnelin.data.file.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.file.DataFileManager;
import com.garnelin.data.file.FileOperationsResult;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.FileOperationsJSonResponse;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * When user selects the data files or folders and wants to perform operations on them like
 * delete,move etc. the operation is handled in this request handler
 * 
 *
 */
public class DataFileOperationsRequestHandler extends RequestHandler
{
    Logger log = Logger.getLogger(getClass().getName());
    DataFileManager dataFileManager = DataFileManager.getInstance();
    private Configuration configuration = Configuration.getInstance();
    private static DataFileOperationsRequestHandler handler;
    
    private DataFileOperationsRequestHandler()
    {
    }

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res, String action) {
        
        // One Gson per request, passed to the handlers that parse JSON id lists and used again to
        // serialize the reply.
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        
        // The permission check uses this user, while the operations themselves run as
        // state.getUser().
        UserJson currentUser = UserManagerClient.getCurrentUser(req, true);
        
        FileOperationsJSonResponse response = null;
        String operation = req.getParameter("operation");
        
        if(currentUser.getPermissions().isAdmin()) //only users with admin permissions can delete or perform file operations.
        {
            log.info("Operation requested :"+ operation);
            
            // A null or unrecognised operation leaves response null, so nothing is written below.
            if(operation != null)
            {
                switch (operation) {
                case "delete":
                    response = handleDeleteFile(state, req, res, gson);
                    break;
                
                case "move":
                    response = handleMove(state, req, res, gson);
                    break;
                    
                case "createFolder":
                    response = handleCreateFolder(state, req, res, gson);
                    break;
                    
                case "rename":
                    response = handleRename(state, req, res, gson);
                    break;

                default:
                    break;
                }
            }   
        }
        else
        {
            log.warn("File opearation " +operation + " requested by non admin user:"+ currentUser.getPersistanceId() + " login:"+ currentUser.getLogin());
            // The refusal carries the requested operation name, the error flag and a fixed
            // message.
            response = new FileOperationsJSonResponse(operation);
            response.setError(true);
            response.setMessage("Operation not permitted");
        }
        
        // A null response leaves the HTTP body empty.
        if(response != null)
        {
            String jsonStr = gson.toJson(response);
            log.debug(jsonStr);
            res.setContentType("javascript/json");
            try
            {
                res.getWriter().write(jsonStr);
            }
            catch (IOException e)
            {
                log.error(e.getMessage(), e);
            }
        }
    }
    
    /**
     * Parses the "ids" JSON array and filters it in place with Iterator.remove, which avoids a
     * ConcurrentModificationException. The root ids "/" and "#", empty ids and any id containing
     * ".." are dropped silently. An id inside a zip is dropped and flagged, e.g.
     * "a.zip:_ZIP_:/doc.txt". The zip itself, "a.zip:_ZIP_:/", is kept.
     */
    private FileOperationsJSonResponse handleDeleteFile(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res,Gson gson)
    {
        String holderListStr = req.getParameter("ids");
         
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        List<String> fileIdList = gson.fromJson(holderListStr, listType );
        boolean insideZipSkipped = false;
        if(fileIdList != null)
        {
            for (Iterator<String> iterator = fileIdList.iterator(); iterator.hasNext();) 
            {
                String id = iterator.next();
                
                if(id.equals("/") || id.equals("#") || StringUtils.isEmpty(id) || id.contains("..") )
                {
                    iterator.remove();
                    continue;
                }
                
                if(id.contains(":_ZIP_:") && !id.endsWith(":_ZIP_:/"))
                {
                    iterator.remove();
                    insideZipSkipped = true;
                }
            }
        }
        
        FileOperationsJSonResponse response = null;
        // The manager is called only if at least one id survived filtering.
        if(fileIdList != null && !fileIdList.isEmpty())
        {
            FileOperationsResult deleteFilesResult = dataFileManager.deleteFiles(state.getUser(), fileIdList);
            response = getFileOperationsJSonResponse(state.getUser(), deleteFilesResult, "delete");
            // Every id passed to deleteFiles is reported as deleted; per-file failures are
            // reported separately through the error map copied in getFileOperationsJSonResponse.
            response.getFileIdsDeleted().addAll(fileIdList);
        }
        
        // When nothing was left to delete, an empty "delete" response is still returned so the
        // client gets a reply.
        if(response == null)
        {
            response = new FileOperationsJSonResponse("delete");
        }
        // The zip message is set even when other ids in the same request were deleted.
        if(insideZipSkipped)
        {
            response.setMessage("Not able to delete a file inside a zip file, the zip file can be deleted.");
        }
        
        return response;
    }
    
    /**
     * Copies the result's error map and error flag into a response tagged with the operation name.
     */
    public FileOperationsJSonResponse getFileOperationsJSonResponse(UserJson user, FileOperationsResult opearationsResult, String opeartion)
    {
        FileOperationsJSonResponse response = new FileOperationsJSonResponse(opeartion);
        
        response = new FileOperationsJSonResponse(opeartion);
        Map<String, String> errorMap = opearationsResult.getErrorMap();
        response.addAllErrors(errorMap);
        response.setError(opearationsResult.isError());
        
        //Since the file tree works with user path and not file system path, we needed to convert the id out.
        response.setId(DataFileManager.convertFileSystemPathToUserPath(user , opearationsResult.getId()));
        return response;
    }
    
    
    /**
     * Parses the "movedIds" JSON array and moves those entries under destinationId. It returns
     * null, and so writes no body, when destinationId is missing or the list is null or empty.
     */
    private FileOperationsJSonResponse handleMove(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res, Gson gson) {
        
        String destinationID = req.getParameter("destinationId");
        String idsToMove = req.getParameter("movedIds");
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        List<String> idsToMoveList = gson.fromJson(idsToMove, listType );
        
        //the destination of the file tree root is 'fileTree' instead of ''.
        if("fileTree".equals(destinationID))
        {
            destinationID = "";
        }
        log.debug("Moving files :"+idsToMoveList+ " to:"+ destinationID);
        
        if(destinationID != null && idsToMoveList != null && !idsToMoveList.isEmpty())
        {
            // Ensures the destination ends with the configured separator, e.g. with "/" the id
            // "docs" becomes "docs/" and the root "" becomes "/".
            String pathSeperator = configuration.getPathSeperator();
            if(!destinationID.endsWith(pathSeperator))
            {
                destinationID = destinationID + pathSeperator;
            }
            
            FileOperationsResult result = dataFileManager.moveFiles(state.getUser(), idsToMoveList, destinationID);
            FileOperationsJSonResponse response = getFileOperationsJSonResponse(state.getUser(), result, "move");
            
            return response;
        }
        
        return null;
    }
    
    /**
     * Builds the new folder path as parent plus separator plus name, e.g. parentId "docs" and name
     * "new" give "docs/new" with a "/" separator. A missing parentId means the root. A missing
     * name is joined as the text "null" by string concatenation.
     */
    private FileOperationsJSonResponse handleCreateFolder(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res,Gson gson) {
        
        String parentId = req.getParameter("parentId");
        String name = req.getParameter("name");
        
        String pathSeperator = configuration.getPathSeperator();
        
        if(parentId == null)
        {
            parentId = "";
        }
        if(!parentId.endsWith(pathSeperator))
        {
            parentId = parentId + pathSeperator;
        }
        
        
        FileOperationsResult result = dataFileManager.createFolder(state.getUser(), parentId+ name);
        FileOperationsJSonResponse response = getFileOperationsJSonResponse(state.getUser(), result, "createFolder");
        
        return response;
    }
    
   
    /**
     * Passes id and newName to the manager as received; any checking is left to
     * DataFileManager.rename.
     */
    private FileOperationsJSonResponse handleRename(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res,Gson gson) {
        
        String id = req.getParameter("id");
        String newName = req.getParameter("newName");
        
        FileOperationsResult renameFileResult = dataFileManager.rename(state.getUser(), id, newName);
        
        FileOperationsJSonResponse response = getFileOperationsJSonResponse(state.getUser(), renameFileResult, "rename");
        return response;
    }
    
    
    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static DataFileOperationsRequestHandler getInstance()
    {
        if(handler == null)
        {
            handler = new DataFileOperationsRequestHandler();
        }
        return handler;
    }
    

}
