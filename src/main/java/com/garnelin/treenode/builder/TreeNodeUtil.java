/*
 * Parses and rewrites slash-separated data-tree ids, and sends POST requests to a host's
 * /admin/config endpoint to browse, back up, restore and delete data, and to get, update or delete
 * single storable items. The id helpers split an id such as "ObjectDB/ns/sub/Type/42" into
 * namespace, persistence type and item id. They also swap ':' and '/' for tokens so an id can
 * serve as a tree node id. Every remote method goes through IndexUtil.doPOST with the
 * dataChangeNotificationClient, logs and rethrows any exception, and decodes the reply with the
 * shared Gson.
 */
package com.garnelin.treenode.builder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.storable.BackupItemsUnderPathResponse;
import com.garnelin.http.user.node.storable.ConfigGetBeanRequestJson;
import com.garnelin.http.user.node.storable.DeleteItemsUnderPathResponse;
import com.garnelin.http.user.node.storable.DeleteStorableItemJsonResponse;
import com.garnelin.http.user.node.storable.DeleteStorableItemRequestJson;
import com.garnelin.http.user.node.storable.GetStorableItemJsonResponse;
import com.garnelin.http.user.node.storable.GetStorableItemRequestJson;
import com.garnelin.http.user.node.storable.RestoreItemsUnderPathResponse;
import com.garnelin.http.user.node.storable.UpdateStorableItemJsonResponse;
import com.garnelin.http.user.node.storable.UpdateStorableItemRequestJson;
import com.garnelin.treenode.TreeNode;
import com.garnelin.treenode.TreeNodeComparator;
import com.garnelin.treenode.handler.ApplicationDataTreeNodeResponse;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TreeNodeUtil {

    public static Configuration configuration=Configuration.getInstance();

    private static TreeNodeComparator defaultComparator=new TreeNodeComparator();
    static Logger log = Logger.getLogger(TreeNodeUtil.class);

    /**
     * Built once in the static block with default settings and shared by every request and
     * response conversion below.
     */
    private static Gson gson=null;


    static {
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    /**
     * The id argument is not used: each call returns a new SelectionCheckTreeNodeBuilder rooted at
     * the configured base folder.
     */
    public static TreeNodeBuilder getTreeNodeBuilder(String id){
        return new SelectionCheckTreeNodeBuilder(Paths.get(configuration.getBaseFolder()));
    }

    /**
     * Hands out the same comparator instance on every call.
     */
    public static TreeNodeComparator getDefaultTreeNodeComparator(){
        return defaultComparator;
    }

    /**
     * Takes the text after "ObjectDB" (8 characters) up to the last slash, then drops its final
     * segment. For "ObjectDB/ns/sub/Type/42", the first step gives "/ns/sub/Type" and the second
     * gives "/ns/sub", keeping the leading slash.
     */
    public static String getNameSpace(String id) {
        String nameSpace=id.substring(id.indexOf("ObjectDB")+8, id.lastIndexOf("/"));
        nameSpace=nameSpace.substring(0, nameSpace.lastIndexOf("/"));
        return nameSpace;
    }

    /**
     * Returns the second-to-last segment: "ObjectDB/ns/sub/Type/42" becomes
     * "ObjectDB/ns/sub/Type", whose last segment is "Type".
     */
    public static String getPersistanceType(String id) {
        id=id.substring(0, id.lastIndexOf("/"));
        String persistanceType= id.substring(id.lastIndexOf("/")+1);
        return persistanceType;
    }

    /**
     * Returns the last segment ("42" in the example above); with no slash, lastIndexOf gives -1,
     * so the whole id is returned.
     */
    public static String getId(String id) {
       id=id.substring(id.lastIndexOf("/")+1);
        return id;

    }






    public static List<TreeNode> getTreeNode(String id,String host) throws Exception { // requests child list from host
        String responseStr=null;
        try{
            // The id goes as the "id" form parameter, and the host is also repeated in the query
            // string of the action URL.
            responseStr=IndexUtil.doPOST("id", id,"/admin/config?action=browseData&host="+host,host,HttpClientConnectionManager.dataChangeNotificationClient);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            throw e;
        }
        ApplicationDataTreeNodeResponse jsonResponse=gson.fromJson(responseStr,ApplicationDataTreeNodeResponse.class);
        // A reply without a treeNodes list yields an empty list, so callers can iterate without a
        // null check.
        if(jsonResponse.getTreeNodes()!=null){
            return jsonResponse.getTreeNodes();
        }else{
            return new ArrayList<TreeNode>();
        }
    }




    /**
     * Rewrites the ids of the node and of all its descendants, depth first. A null id is skipped,
     * but that node's children are still walked, so getChildren must not return null.
     */
    public static void encodeIdForTreeNode(TreeNode node) {
       if(node.getId()!=null) {
           node.setId(encodeIdForTreeNode(node.getId()));
       }

           List<TreeNode> children = node.getChildren();
           for (TreeNode childNode : children) {
               encodeIdForTreeNode(childNode);
           }

    }


    /**
     * The first matching prefix wins and anything else maps to "GenericBackup"; for example,
     * "SearchIndex/x" gives "SearchIndexBackup".
     */
    public static String getBackupDataTypeFromId(String id){
        if(id.startsWith("ObjectDB")){
            return "ObjectDBBackup";
        }
        if(id.startsWith("DiskTape")){
            return "DiskTapeBackup";
        }
        if(id.startsWith("SearchIndex")){
            return "SearchIndexBackup";
        }
        if(id.startsWith("DataFileUpload")){
            return "DataFileUploadBackup";
        }

        return "GenericBackup";
    }

    /**
     * Both patterns are regular expressions without special characters, so they act as literal
     * replacements: "h:8080/ObjectDB" becomes "h_port_8080_fsh_ObjectDB". decodeIdFromTreeNode
     * reverses this only if the original id contained neither token.
     */
    public static String encodeIdForTreeNode(String id) {
        id=id.replaceAll(":", "_port_");
        id=id.replaceAll("/", "_fsh_");
        return id;


    }

    public static String decodeIdFromTreeNode(String id) {
        id=id.replaceAll("_port_", ":");
        id=id.replaceAll("_fsh_", "/");
        return id;
    }


    /**
     * Builds a destination such as "ObjectDBBackup<millis>/ObjectDB/ns/T/1" from the id's backup
     * type and the current time, then delegates to backupItemsUnderPath, whose name differs from
     * this one only in letter case.
     */
    public static BackupItemsUnderPathResponse backupitemsUnderPath(String id,String host) throws Exception {
        String backupType = TreeNodeUtil.getBackupDataTypeFromId(id);
        String dest = backupType + System.currentTimeMillis() + "/" + id;
        log.info("Backup:"+id+" to:"+ dest+" onHost:"+host);
        BackupItemsUnderPathResponse backupStorableItemJsonRes = TreeNodeUtil.backupItemsUnderPath(id, dest,host);
        return backupStorableItemJsonRes;
    }

    /**
     * Drops the first two segments, so the backup path "ObjectDBBackup<millis>/ObjectDB/ns/T/1"
     * gives "ns/T/1". A path with fewer than two slashes gives "": after the first cut no slash is
     * left, the value is emptied, and the second cut keeps it empty.
     */
    public static String  getRestorePath(String path) {
        String restorePath=path.substring(path.indexOf("/")+1);
        if(restorePath.indexOf("/")==-1){
            restorePath = "";
        }
        restorePath=restorePath.substring(restorePath.indexOf("/")+1);
        return restorePath;
    }

    public static DeleteItemsUnderPathResponse deleteItemsUnderPath(String path, String host) throws Exception {
        String responseStr=null;
        try{
            // The whole path goes as one "path" form parameter; the host picks the items under it.
            responseStr=IndexUtil.doPOST("path", path,"/admin/config?action=deleteItemsUnderPath",host,HttpClientConnectionManager.dataChangeNotificationClient);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            throw e;
        }
        DeleteItemsUnderPathResponse jsonResponse=gson.fromJson(responseStr,DeleteItemsUnderPathResponse.class);
        return jsonResponse;

    }


    public static BackupItemsUnderPathResponse backupItemsUnderPath(String path,String dest,String host) throws Exception {
        String responseStr=null;
        try{
            // Source and destination go together as two form parameters, which needs the map
            // overload of doPOST.
            Map<String,String> paramMap=new HashMap<String,String>();
            paramMap.put("path",path);
            paramMap.put("destination",dest);
            responseStr=IndexUtil.doPOST(paramMap,"/admin/config?action=backupItemsUnderPath",host,HttpClientConnectionManager.dataChangeNotificationClient);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            throw e;
        }
        BackupItemsUnderPathResponse jsonResponse=gson.fromJson(responseStr,BackupItemsUnderPathResponse.class);
        return jsonResponse;
    }


    public static RestoreItemsUnderPathResponse restoreItemsUnderPath(String path,String host) throws Exception {
        String responseStr=null;
        try{
            Map<String,String> paramMap=new HashMap<String,String>();
            // Only the source path is sent, so the host decides where the restored items go.
            paramMap.put("path",path);
            responseStr=IndexUtil.doPOST(paramMap,"/admin/config?action=restoreItemsUnderPath",host,HttpClientConnectionManager.dataChangeNotificationClient);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            throw e;
        }
        RestoreItemsUnderPathResponse jsonResponse=gson.fromJson(responseStr,RestoreItemsUnderPathResponse.class);
        return jsonResponse;

    }

    public static GetStorableItemJsonResponse getStorableItemJson(String id, String type, String nameSpace,String host) throws Exception{
        // The item is addressed by id, persistence type and namespace, the same three parts that
        // getId, getPersistanceType and getNameSpace split out of a tree id. The request object is
        // serialized and sent as a single "json" form parameter.
        GetStorableItemRequestJson requestJson=new GetStorableItemRequestJson();
        requestJson.setPersistanceId(id);
        requestJson.setPersistanceType(type);
        requestJson.setNameSpace(nameSpace);
        String responseStr=null;
        String json= gson.toJson(requestJson);
        try{
            responseStr=IndexUtil.doPOST("json", json,"/admin/config?action=getStorableItem",host,HttpClientConnectionManager.dataChangeNotificationClient);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            throw e;
        }
        GetStorableItemJsonResponse jsonResponse=gson.fromJson(responseStr,GetStorableItemJsonResponse.class);
        return jsonResponse;
    }





    public static UpdateStorableItemJsonResponse updateStorableItemJson(String id, String type,String nameSpace,String itemJson,String host) throws Exception{
        // Same request shape as getStorableItemJson, with the new item content added as itemJson.
        UpdateStorableItemRequestJson requestJson=new UpdateStorableItemRequestJson();
        requestJson.setPersistanceId(id);
        requestJson.setPersistanceType(type);
        requestJson.setNameSpace(nameSpace);
        requestJson.setItemJson(itemJson);
        String responseStr=null;
        String json= gson.toJson(requestJson);
        try{
            responseStr=IndexUtil.doPOST("json", json,"/admin/config?action=updateStorableItem",host,HttpClientConnectionManager.dataChangeNotificationClient);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            throw e;
        }
        UpdateStorableItemJsonResponse jsonResponse=gson.fromJson(responseStr,UpdateStorableItemJsonResponse.class);
        return jsonResponse;
    }

    public static DeleteStorableItemJsonResponse deleteStorableItemJson(String id, String type,String nameSpace,String host) throws Exception{
        // Same addressing as getStorableItemJson, sent to the deleteStorableItem action.
        DeleteStorableItemRequestJson requestJson=new DeleteStorableItemRequestJson();
        requestJson.setPersistanceId(id);
        requestJson.setPersistanceType(type);
        requestJson.setNameSpace(nameSpace);
        String responseStr=null;
        String json= gson.toJson(requestJson);
        try{
            responseStr=IndexUtil.doPOST("json", json,"/admin/config?action=deleteStorableItem",host,HttpClientConnectionManager.dataChangeNotificationClient);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            throw e;
        }
        DeleteStorableItemJsonResponse jsonResponse=gson.fromJson(responseStr,DeleteStorableItemJsonResponse.class);
        return jsonResponse;
    }

    /**
     * Unlike the other remote methods, the reply is returned as the raw response string and is not
     * parsed.
     */
    public static String getBeanJson(String id,String host) throws Exception{
        ConfigGetBeanRequestJson requestJson=new ConfigGetBeanRequestJson();
        requestJson.setBeanId(id);
        String responseStr=null;
        String json= gson.toJson(requestJson);
        try{
            responseStr=IndexUtil.doPOST("json", json,"/admin/config?action=getBean",host,HttpClientConnectionManager.dataChangeNotificationClient);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            throw e;
        }
        return responseStr;

    }


}
