/*
 * Servlet entry point that maps the action parameter to one of the configuration handlers and
 * passes it the caller's SearchUserState. It makes no permission or URI check of its own, so any
 * access rule has to come from the handlers or the base servlet. A supplied unitTest parameter
 * overwrites a static flag shared by all requests. A missing or unknown action selects no handler
 * and nothing is written to the response.
 */
package com.garnelin.admin;

import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.PerformaceTrackingServlet;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.storable.ConfigBackupFilesUnderPath;
import com.garnelin.http.user.node.storable.ConfigDeleteItemsUnderPath;
import com.garnelin.http.user.node.storable.ConfigDeleteStroableItemHandler;
import com.garnelin.http.user.node.storable.ConfigGetBeanJsonHandler;
import com.garnelin.http.user.node.storable.ConfigGetStroableItemJsonHandler;
import com.garnelin.http.user.node.storable.ConfigRestoreFilesUnderPath;
import com.garnelin.http.user.node.storable.ConfigUpdateStroableItemHandler;
import com.garnelin.treenode.handler.ApplicationDataTreeNodeRequestHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Dispatches configuration actions to their handlers.
 */
public class ConfigurationRequestController extends PerformaceTrackingServlet {
  /**
   * Static, so it holds the last value any request supplied, shared across all later requests.
   */
  public static String unitTest = "false";
  Logger log = Logger.getLogger(this.getClass().getName());
  private static final long serialVersionUID = 1L;
  @Override
  public void serviceP(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    String action = req.getParameter("action");
    // This local shadows the static field, so the class name is needed to update the shared value.
    String unitTest = req.getParameter("unitTest");
    if(unitTest != null) {
      ConfigurationRequestController.unitTest = unitTest;
    }
    // The user state is resolved before the action is checked, so it is looked up even when no
    // handler ends up running.
    SearchUserState state = IndexUtil.getSearchUserState(req);
    RequestHandler handler = null;
    if(action != null) {
      // Matching is exact and case-sensitive, and these action names differ from the admin
      // controller's, for example "getStorableItem" rather than "getStorableItemJson".
      if(action.equals("browseData")) {
        handler = ApplicationDataTreeNodeRequestHandler.getInstace();
      }
      else if(action.equals("deleteItemsUnderPath")) {
        handler = ConfigDeleteItemsUnderPath.getInstance();
      }
      else if(action.equals("backupItemsUnderPath")) {
        handler = ConfigBackupFilesUnderPath.getInstance();
      }
      else if(action.equals("restoreItemsUnderPath")) {
        handler = ConfigRestoreFilesUnderPath.getInstance();
      }
      else if(action.equals("deleteStorableItem")) {
        handler = ConfigDeleteStroableItemHandler.getInstance();
      }
      else if(action.equals("updateStorableItem")) {
        handler = ConfigUpdateStroableItemHandler.getInstance();
      }
      else if(action.equals("getStorableItem")) {
        handler = ConfigGetStroableItemJsonHandler.getInstance();
      }
      else if(action.equals("getBean")) {
        handler = ConfigGetBeanJsonHandler.getInstance();
      }
    }
    if(handler != null) {
      // The action is forwarded as well, together with the user state and the request and
      // response.
      handler.handleRequest(state, req, res, action);
    }
  }
}
