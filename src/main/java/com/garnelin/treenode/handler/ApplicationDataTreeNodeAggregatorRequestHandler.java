/*
 * Serves one level of a tree that spans several hosts, as JSON for an admin request. On the first
 * request it builds a HostsTreeNodeBuilder from a deduplicated list of hosts. The list joins the
 * hosts reported by UserNodeServiceClient, the configured user data node service and the
 * administered hosts. An empty or "#" id returns the hosts root. An id that the builder recognises
 * as host-scoped has its host removed, is fetched from that host through TreeNodeUtil.getTreeNode,
 * and the results are tagged with the host again. Before serialization, nodes whose id prefixes
 * the path stored in the "lastPathId" cookie are marked opened.
 */
package com.garnelin.treenode.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.storable.GetConfiguredHostsResponseJson;
import com.garnelin.treenode.TreeNode;
import com.garnelin.treenode.TreeNodeSerializer;
import com.garnelin.treenode.builder.HostsTreeNodeBuilder;
import com.garnelin.treenode.builder.TreeNodeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ApplicationDataTreeNodeAggregatorRequestHandler extends AdminRequestHandler {


    /**
     * Created eagerly and handed out by getInstace; the constructor is private, so this is the
     * only instance.
     */
    private static AdminRequestHandler handler = new ApplicationDataTreeNodeAggregatorRequestHandler();

    private Gson gson = null;
    static Logger log = Logger.getLogger(ApplicationDataTreeNodeAggregatorRequestHandler.class);
    private HostsTreeNodeBuilder hostsBuilder;
    private Configuration configuration = Configuration.getInstance();

    /**
     * TreeNode values are written with TreeNodeSerializer, not with Gson's default field mapping.
     */
    private ApplicationDataTreeNodeAggregatorRequestHandler() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(TreeNode.class,
                new TreeNodeSerializer());
        gson = builder.create();
    }

    public static AdminRequestHandler getInstace() {
        return handler;
    }

    @Override
    public void handleRequest(SearchUserState state,
                              HttpServletRequest req, HttpServletResponse res, String action) {
        // Built lazily from getAllConfiguredHosts; the field is never reset here, so the host list
        // is read only once for this instance.
        if (hostsBuilder == null) {
            hostsBuilder = new HostsTreeNodeBuilder(getAllConfiguredHosts());
        }
        String id = req.getParameter("id");
        TreeNode treeNode = null;
        String rememberedPath=null;

        // Read before id is rewritten below, using the raw request id.
        rememberedPath=getRememberedCookiePath(req,res,id);


        if(StringUtils.isEmpty(id)||id.equals("#")){
            treeNode=hostsBuilder.populateTreeNode(id, state.getExpandedAdminDataTreeNodeState(), true,null);
        }
        else if (hostsBuilder.idIsForHosts(id)) {
            String host = HostsTreeNodeBuilder.getHostFromId(id);
            id = HostsTreeNodeBuilder.removeHostIdentifierFromId(id);
            List<TreeNode> treeNodeList = new ArrayList<TreeNode>();
            try {
                treeNodeList = TreeNodeUtil.getTreeNode(id, host);
                // Each fetched node gets the host added back into its ids so later requests route
                // to the same host; on a failed fetch the error is only printed and the list stays
                // empty.
                for (TreeNode treeNodeFromHost : treeNodeList) {
                    if (treeNodeFromHost != null) {
                        HostsTreeNodeBuilder.addHostIdToTreeNode(treeNodeFromHost, host);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!treeNodeList.isEmpty()) {
                treeNode = treeNodeList.get(0);
            }
            // An empty id after removing the host means the host node itself was requested. Its
            // children become the fetched top-level nodes, and childrenAdded is set so they count
            // as loaded.
            if(StringUtils.isEmpty(id)){
                treeNode=hostsBuilder.getTreeNodeForHost(host);
                if(!treeNodeList.isEmpty()) {
                    treeNode.getChildren().addAll(treeNodeList);

                    treeNode.setChildrenAdded(true);
                }
        }

            }

        if(treeNode!=null){
            setRememberedPathState(treeNode,rememberedPath);

        }
        // When no node was found, for example after a failed fetch, the body is an empty string,
        // not JSON.
        String json = "";
        if(treeNode!=null) {
            json = gson.toJson(treeNode);
        }
        res.setContentType("javascript/json");
        try {
            res.getWriter().write(json);
        } catch (IOException e) {
            log.error(e.getMessage(), e);

        }

    }

    /**
     * Returns "" when the cookie is missing. The value is URL-decoded as UTF-8, and the undecoded
     * value is kept if that encoding is unsupported.
     */
    private String getRememberedCookiePath(HttpServletRequest req, HttpServletResponse res, String id) {
       String rememberedPath="";

        Cookie cookie = IndexUtil.getCookie("lastPathId", req);
        if(cookie!=null){
            rememberedPath=cookie.getValue();
            try {
                rememberedPath =  URLDecoder.decode( rememberedPath, "UTF-8" );

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return rememberedPath;
    }

    /**
     * Opens every node in the subtree whose id is a string prefix of the remembered path: for the
     * path "A/B/C", the nodes "A" and "A/B" open and "A/D" does not.
     */
    private void setRememberedPathState(TreeNode treeNode, String rememberedPath) {
        if(!StringUtils.isEmpty(rememberedPath)&&!StringUtils.isEmpty(treeNode.getId())) {
            if (rememberedPath.startsWith(treeNode.getId())) {
                treeNode.getState().setOpened(true);
            }
        }

        List<TreeNode> children=treeNode.getChildren();
        for (TreeNode childNode:children){
            setRememberedPathState(childNode,rememberedPath);
        }
    }

    /**
     * Order is service-reported hosts first, then the user data node service, then administered
     * hosts, each as "host:port" and added only if not already present. If the remote lookup
     * fails, the list still gets the two configured sources.
     */
    private List<String> getAllConfiguredHosts() {
        List<String> hostsAndPort = new ArrayList<String>();
        try {
            GetConfiguredHostsResponseJson configuredHosts = UserNodeServiceClient.getConfiguredHosts();
            List<HostInfoJson> hostsList = configuredHosts.getHostsList();

            for (HostInfoJson hostInfoJson : hostsList) {
                String hostAndPort = hostInfoJson.getHostName() + ":" + hostInfoJson.getPort();
                if (!hostsAndPort.contains(hostAndPort)) {
                    hostsAndPort.add(hostAndPort);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String userDataNodeService=  configuration.getUserDataNodeService();
        if (!hostsAndPort.contains(userDataNodeService)) {
            hostsAndPort.add(userDataNodeService);
        }
        List<String> administeredHosts=configuration.getAdministeredHosts();
        for(String administeredHost:administeredHosts){
            if (!hostsAndPort.contains(administeredHost)) {
                hostsAndPort.add(administeredHost);
            }
        }

        return hostsAndPort;
    }
}
