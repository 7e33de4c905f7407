/*
 * Holds a namespace string that can be changed after construction and returns it as the folder
 * prefix that DiskPersistanceManager stores items under.
 */
package com.garnelin.data.persistance;

public class CustomNameSpaceProvider implements NameSpaceProvider {
	public String nameSpace;
    
    public CustomNameSpaceProvider(String nameSpace) {
    	this.nameSpace = nameSpace;
    }

    @Override
    public String getNameSpace() {
	    return nameSpace;
    }
    
    public void setNameSpace(String nameSpace) {
    	this.nameSpace = nameSpace;
    }
}
