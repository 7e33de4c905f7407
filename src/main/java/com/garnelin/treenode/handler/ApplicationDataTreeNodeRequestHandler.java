/*
 * Answers a request for the local application data tree with an ApplicationDataTreeNodeResponse in
 * JSON that holds the top nodes for the given id. An empty or "#" id is treated as the root "".
 * The main node comes from TreeNodeUtil.getTreeNodeBuilder, using the user's expanded-node state
 * and the default comparator, and is then given data types for itself and its whole subtree. At
 * the root, a links node and an application beans node are added. The data hub node is added for
 * any id for which its builder returns a node.
 */
package com.garnelin.treenode.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.http.SearchUserState;
import com.garnelin.treenode.TreeNode;
import com.garnelin.treenode.TreeNodeDataType;
import com.garnelin.treenode.TreeNodeType;
import com.garnelin.treenode.builder.ApplicationBeansTreeNodeBuilder;
import com.garnelin.treenode.builder.DataHubTreeNodeBuilder;
import com.garnelin.treenode.builder.LinksTreeNodeBuilder;
import com.garnelin.treenode.builder.TreeNodeBuilder;
import com.garnelin.treenode.builder.TreeNodeUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ApplicationDataTreeNodeRequestHandler extends AdminRequestHandler{


    private static AdminRequestHandler handler=new ApplicationDataTreeNodeRequestHandler();

    private Gson gson=null;
    static Logger log = Logger.getLogger(ApplicationDataTreeNodeRequestHandler.class);
    private LinksTreeNodeBuilder linksTreeNodeBuilder=new LinksTreeNodeBuilder();
    private ApplicationBeansTreeNodeBuilder applicationNodetreeNodeBuilder=new ApplicationBeansTreeNodeBuilder();
    private DataHubTreeNodeBuilder dataHubBreeNodeBuilder=new DataHubTreeNodeBuilder();

    private ApplicationDataTreeNodeRequestHandler(){
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    public static AdminRequestHandler getInstace(){
        return handler;
    }

    @Override
    public void handleRequest(SearchUserState state,
                              HttpServletRequest req, HttpServletResponse res, String action) {
        // origId is kept unchanged so that a "#" request can still be recognised after id is
        // normalized.
        String origId = req.getParameter("id");
        String host = req.getParameter("host");
        String id = origId;
        if (StringUtils.isEmpty(id)||id.equals("#")) {
            id = "";
        }

        ApplicationDataTreeNodeResponse response = new ApplicationDataTreeNodeResponse();
        TreeNodeBuilder treeNodeBuilder = TreeNodeUtil.getTreeNodeBuilder(id);
        TreeNode treeNode = treeNodeBuilder.populateTreeNode(id, state.getExpandedAdminDataTreeNodeState(), true,TreeNodeUtil.getDefaultTreeNodeComparator());
        if (treeNode != null) {
            setTreeNodeDataType(treeNode);
            response.getTreeNodes().add(treeNode);
        }
        if (StringUtils.isEmpty(id)) {
            // The host parameter is used only here, to build the links node.
            TreeNode linksTreeNode = linksTreeNodeBuilder.populateTreeNode(host);
            response.getTreeNodes().add(linksTreeNode);
            TreeNode beanTreeNode = applicationNodetreeNodeBuilder.populateTreeNode(null, null,true,null);
            response.getTreeNodes().add(beanTreeNode);
        }





        // Queried for every id, not just the root, with no expanded state and with the third
        // argument set to false, unlike the main tree.
        TreeNode dataHubNode= dataHubBreeNodeBuilder.populateTreeNode(id, null, false,TreeNodeUtil.getDefaultTreeNodeComparator());
            if(dataHubNode !=null){
                response.getTreeNodes().add(dataHubNode);
            }
        // A "#" request marks the main node by setting its icon to "#".
        if("#".equals(origId)){
            treeNode.setIcon("#");

        }







        String json=gson.toJson(response);
        res.setContentType("javascript/json");
        try {
            res.getWriter().write(json);
        } catch (IOException e) {
             log.error(e.getMessage(),e);

        }


    }

    /**
     * A leaf with an id starting "ObjectDB" becomes STORABLEITEM, and a non-leaf under "ObjectDB"
     * becomes STORABLEITEMFOLDER, except the "ObjectDB" root itself. Any id starting "Backup/"
     * becomes BACKUP, and this overrides the earlier choice. For example, the leaf
     * "ObjectDB/ns/T/1" becomes STORABLEITEM and the folder "ObjectDB/ns" becomes
     * STORABLEITEMFOLDER. The same rules are applied recursively to every child.
     */
    private void setTreeNodeDataType(TreeNode treeNode) {
        if(treeNode!=null) {
            if (treeNode.getType().equals(TreeNodeType.LEAF)) {
                if (treeNode.getId().startsWith("ObjectDB")) {
                    treeNode.setDataType(TreeNodeDataType.STORABLEITEM);
                }
            } else if (treeNode.getId().startsWith("ObjectDB") && !treeNode.getId().equals("ObjectDB")) {
                treeNode.setDataType(TreeNodeDataType.STORABLEITEMFOLDER);
            }
            if (treeNode.getId().startsWith("Backup/")) {
                treeNode.setDataType(TreeNodeDataType.BACKUP);
            }


            List<TreeNode> children = treeNode.getChildren();
            for (TreeNode child : children) {
                setTreeNodeDataType(child);
            }
        }
    }
}
