/*
 * Kinds of data a tree node represents, serialized by name as dataType.
 */
package com.garnelin.treenode;

public enum TreeNodeDataType
{
    GENERIC,
    STORABLEITEM,
    STORABLEITEMFOLDER,
    HOST,
    BACKUP,
    HOSTFOLDER,
    LINKSFOLDER,
    LINK,
    BEANFOLDER,
    DATAHUBFOLDER,
    BEAN,
    DATAHUBTAPE

}
