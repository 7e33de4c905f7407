/*
 * Servlet entry point that maps the action parameter to a singleton RequestHandler and passes it
 * the caller's SearchUserState. Before any dispatch, a supplied unitTest parameter overwrites a
 * static field shared by all requests. Callers who are neither super admins nor temporary super
 * admins are turned away, and so is any URI containing ".jsp". In both cases, and when the action
 * is missing or unknown, the method returns without writing anything to the response.
 */
package com.garnelin.admin;

import com.garnelin.admin.datacollection.maintenance.DeleteTapeEntriesFromDataCollectionRequestHandler;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.PerformaceTrackingServlet;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.treenode.handler.ApplicationDataTreeNodeAggregatorRequestHandler;
import com.garnelin.treenode.handler.BackupFilesUnderPathHandler;
import com.garnelin.treenode.handler.DeleteItemsUnderPathHandler;
import com.garnelin.treenode.handler.DeleteStroableItemHandler;
import com.garnelin.treenode.handler.GetBeanJsonHandler;
import com.garnelin.treenode.handler.GetStroableItemJsonHandler;
import com.garnelin.treenode.handler.RestoreFilesUnderPathHandler;
import com.garnelin.treenode.handler.UpdateStroableItemHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Dispatches admin actions to their handlers; only super admins may use it.
 */
public class AdminRequestController extends PerformaceTrackingServlet {
  /**
   * Static, so a value one request sets stays in place for every later request until another
   * request changes it.
   */
  public static String unitTest = "false";
  Logger log = Logger.getLogger(this.getClass().getName());
  private static final long serialVersionUID = 1L;
  @Override
  public void serviceP(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    String action = req.getParameter("action");
    // This local variable shadows the static field, which is why the assignment below needs the
    // class name.
    String unitTest = req.getParameter("unitTest");
    if(unitTest != null) {
      AdminRequestController.unitTest = unitTest;
    }
    SearchUserState state = IndexUtil.getSearchUserState(req);
    // Access is refused only when both flags are false, so the temporary super-admin flag alone is
    // enough.
    if(!state.getUser().getPermissions().isSuperAdmin() && !state.isTempSuperAdmin()) {
      log.error("The admin pages can be accessed only by super admin.");
      // No error status or body is set, so the client gets an empty default response.
      return;
    }
    // Checked after the permission test, so even super admins get nothing back for .jsp URIs from
    // this servlet.
    if(req.getRequestURI().contains(".jsp")) {
      return;
    }
    RequestHandler handler = null;
    log.debug("Action is :"+ action);
    if(action != null) {
      // Matching is exact and case-sensitive, so "DeletePath" selects no handler.
      if(action.equals("deleteTapeEntriesFromDC")) {
        handler = DeleteTapeEntriesFromDataCollectionRequestHandler.getInstace();
      }
      else if(action.equals("getStorableItemJson")) {
        handler = GetStroableItemJsonHandler.getInstance();
      }
      else if(action.equals("updateStorableItem")) {
        handler = UpdateStroableItemHandler.getInstance();
      }
      else if(action.equals("deleteStorableItem")) {
          handler = DeleteStroableItemHandler.getInstance();
        }
      else if(action.equals("deletePath")) {
        handler = DeleteItemsUnderPathHandler.getInstance();
      }
      else if(action.equals("backupPath")) {
        handler = BackupFilesUnderPathHandler.getInstance();
      }
      else if(action.equals("restorePath")) {
        handler = RestoreFilesUnderPathHandler.getInstance();
      }

      else if(action.equals("browseConfig")) {
        handler = ApplicationDataTreeNodeAggregatorRequestHandler.getInstace();
      }
      else if(action.equals("getBean")) {
        handler = GetBeanJsonHandler.getInstance();
      }
    }
    log.debug("Handler used is :"+ handler);
    if(handler != null) {
      // The action string goes to the handler as well, along with the user state and the request
      // and response.
      handler.handleRequest(state, req, res, action);
    }
  }
}
