package com.garnelin.data.file.http;

import com.garnelin.data.file.DataFileManager;
import com.garnelin.data.file.FileSecurityException;
import com.garnelin.data.file.tree.DataFileNode;
import com.garnelin.data.file.tree.Node;
import com.garnelin.http.SearchUserState;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Moves file selection between the user's session state and the tree nodes' metadata.
 */
public class DataFileStateManager 
{
    Logger log = Logger.getLogger(getClass().getName());
    private static DataFileStateManager manager;
    
    private DataFileStateManager()
    {
        
    }
    
    /**
     * Marks each selected path found in this subtree with metadata "selected" = "true". Paths
     * outside the subtree are ignored. The cast requires every node in the tree to be a
     * DataFileNode.
     */
    public void setDataFileSelectionStateMetaData(SearchUserState state, Node node)
    {
        log.debug("Setting selection state to node meta data " + node);
        
        List<DataFileState> dataFileStateList = state.getDataUserState().getDataFileStateList();
        
        for (Iterator<DataFileState> iterator = dataFileStateList.iterator(); iterator.hasNext();) 
        {
            DataFileState dataFileState = iterator.next();
            if(dataFileState.isSelected()) //if true we check if this node or its subnodes have that path
            {
                Node nodeForPath = node.findNodeWithPath(dataFileState.getPath());
                if(nodeForPath != null)
                {
                    ((DataFileNode)nodeForPath).addMetaData("selected", "true");
                }
            }
        }
    }
    
    /**
     * Created lazily on the first call.
     */
    public static DataFileStateManager getInstance()
    {
        if(manager == null)
        {
            manager = new DataFileStateManager();
        }
        return manager;
    }

    /**
     * Replaces the whole selection rather than merging, so an empty list deselects everything.
     * Each id is a user path that is converted to a file-system path. An id that fails the
     * security check is logged and skipped, and the remaining ids are still applied.
     */
    public void setDataFileSelectionState(SearchUserState state, List<String> idList) 
    {
        log.debug("Setting selection state to DataUserState "+ idList);
        DataUserState dataUserState = state.getDataUserState();
        
        dataUserState.clearDataFileState(); //remove all
        
        for (Iterator<String> iterator = idList.iterator(); iterator.hasNext();) {
            String id =  iterator.next();
            
            DataFileState dataFileState = new DataFileState();
            try {
                dataFileState.setPath(DataFileManager.convertUserPathToFileSystemPath(state.getUser(), id));
            } catch (FileSecurityException e) {
                log.error(e.getMessage());
                continue;
            }
            dataFileState.setSelected(true);
            
            dataUserState.addDataFileState(dataFileState);
        }
    }
}
