/*
 * Holds one user's list of DataFileState entries for the data file tree. Entries are added,
 * removed or cleared through its methods, and the getter returns the list itself, so changes made
 * through it affect this state.
 */
package com.garnelin.data.file.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Contains the user state specific to data file tree.
 * 
 *
 */
public class DataUserState 
{
    Logger log = Logger.getLogger(getClass().getName());
    
    private List<DataFileState> dataFileStateList  = new ArrayList<DataFileState>();
    
    public DataUserState()
    {
    }
    
    public void addDataFileState(DataFileState state)
    {
        dataFileStateList.add(state);
    }
    
    public void removeDataFileState(DataFileState state)
    {
        // Removes only the first entry equal to the argument; nothing happens if there is no
        // match.
        dataFileStateList.remove(state);
    }

    public List<DataFileState> getDataFileStateList() {
        return dataFileStateList;
    }
    
    public void clearDataFileState()
    {
        log.debug("Clearing data file state list");
        
        dataFileStateList.clear();
    }
}
