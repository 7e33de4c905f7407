/*
 * Routes every request reaching this servlet to a request handler chosen by its action parameter.
 * serviceP runs only after PerformaceTrackingServlet has confirmed that the application context is
 * initialized and has started timing the request. It first records request-wide details in the
 * per-user SearchUserState returned by IndexUtil. It then maps the action name to a handler
 * through that handler's getInstance method and passes the state, request, response and action
 * name to handleRequest. When the node is not a search application node, the action is missing, or
 * the name is unknown, no handler runs and this servlet writes nothing itself.
 */
package com.garnelin.http;

import com.garnelin.data.dashboard.AddChartDataToDashboardRequestHandler;
import com.garnelin.data.dashboard.DeleteDashboardChartDataRequestHandler;
import com.garnelin.data.dashboard.DeleteDashboardRequestHandler;
import com.garnelin.data.dashboard.GetDashboardChartDataRequestHandler;
import com.garnelin.data.dashboard.SaveDashboardChartDataRequestHandler;
import com.garnelin.data.dashboard.SaveDashboardSettingsRequestHandler;
import com.garnelin.data.dataCollection.http.CreateDataCollectionRequestHandler;
import com.garnelin.data.dataCollection.http.CreateFieldExtractRequestHandler;
import com.garnelin.data.dataCollection.http.DeleteDataCollectionRequestHandler;
import com.garnelin.data.dataCollection.http.DeleteDataCollectionShardRequestHandler;
import com.garnelin.data.dataCollection.http.DeleteFieldExtractRequestHandler;
import com.garnelin.data.dataCollection.http.UpdateDataCollectionStateOperationHandler;
import com.garnelin.data.file.http.AddSampleDataToSearchEngineRequestHandler;
import com.garnelin.data.file.http.AddToSearchEngineRequestHandler;
import com.garnelin.data.file.http.DataFileOperationsRequestHandler;
import com.garnelin.data.file.http.DataFileTreeNodeRequestHandler;
import com.garnelin.data.file.http.SetTreeNodeSelectionStateRequestHandler;
import com.garnelin.data.index.http.GetDataSourceInfoRequestHandler;
import com.garnelin.data.index.test.GenerateSampleDataForIndexHandler;
import com.garnelin.data.pattern.http.handler.FindStartPatternForFilesHandler;
import com.garnelin.data.pattern.http.handler.FindStartPatternForFilesResultHandler;
import com.garnelin.data.pattern.http.handler.ValidateStartPatternHandler;
import com.garnelin.data.searchoptions.http.SearchOptionsStateRequestHandler2;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.handler.AddDescriptionEntryToReportHandler;
import com.garnelin.http.handler.AddLogDataEntryToReportHandler;
import com.garnelin.http.handler.ChartDataRequestHandler;
import com.garnelin.http.handler.CreateDashboardHandler;
import com.garnelin.http.handler.DashboardLogEntryRequestHandler;
import com.garnelin.http.handler.DrilldownSearchRequestHandler;
import com.garnelin.http.handler.GetDataCollectionListRequestHandler;
import com.garnelin.http.handler.GetDataCollectionRequestHandler;
import com.garnelin.http.handler.GetTaskListRequestHandler;
import com.garnelin.http.handler.ReDoSearchRequestHandler;
import com.garnelin.http.handler.RemoveResultDataRequestHandler;
import com.garnelin.http.handler.RepeatExistingSearchesRequestHandler;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.handler.SaveChartInfoStateRequestHandler;
import com.garnelin.http.handler.SaveLogDataEntryStateHandler;
import com.garnelin.http.handler.SaveSearchOptionsStateRequestHandler;
import com.garnelin.http.handler.SearchRequestHandler;
import com.garnelin.http.handler.ShowHideChartInfoStateRequestHandler;
import com.garnelin.http.handler.TaskOperationRequestHandler;
import com.garnelin.http.handler.TestHandler;
import com.garnelin.http.handler.UpdateDescriptionEntryHandler;
import com.garnelin.http.handler.alerts.AlertsOperationRequestHandler;
import com.garnelin.http.handler.log.ClearNearByLogDataRequestHandler;
import com.garnelin.http.handler.log.DownloadLogEntriesRequestHandler;
import com.garnelin.http.handler.log.FlaggedDataOperationsRequestHandler;
import com.garnelin.http.handler.log.LastXLogDataRequestHandler;
import com.garnelin.http.handler.log.LogDataRequestHandler;
import com.garnelin.http.handler.log.LogDataUnitRequestHandler;
import com.garnelin.http.handler.log.NearByLogDataRequestHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class ControllerServlet
 * 
 * 
 */

// This the main controller. Every http search request comes here and then
// depending upon the 'action' and
// attributes in the request it takes further action. These 'action' feature is
// similar to Spring-MVC
public class ControllerServlet extends PerformaceTrackingServlet {

  /**
   * Because this field is static, a value set by one request is shared by every later request on
   * any thread. It changes only when a request carries a unitTest parameter, and the string is
   * stored as sent, without checking for true or false.
   */
  public static String unitTest = "false";

  /**
   * Instance logger keyed by the runtime class name; it hides the package-private log field of the
   * same name in PerformaceTrackingServlet, so code in this class logs through this one.
   */
  Logger log = Logger.getLogger(getClass().getName());

  /**
   * Taken from the Configuration singleton during field initialization; declaration order matters,
   * because the next field reads isSearchApplicationNode from it and would see a null reference if
   * moved above.
   */
  private Configuration configuration = Configuration.getInstance();
  /**
   * Read once when the servlet object is created; a later change to the setting is not seen by
   * this instance.
   */
  boolean searchApplicationNode = configuration.isSearchApplicationNode();

  private static final long serialVersionUID = 1L;

  public ControllerServlet() {
    super();
  }

  /**
   * Called only by PerformaceTrackingServlet.service, which has already checked the application
   * context and started the timer keyed by this class name and action.
   */
  @Override
  public void serviceP(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    // The name is compared case-sensitively with String.equals below and is null when the
    // parameter is absent.
    String action = req.getParameter("action");
    String unitTest = req.getParameter("unitTest");
    // A missing unitTest parameter leaves the earlier static value in place rather than resetting
    // it to false.
    if (unitTest != null) {
      ControllerServlet.unitTest = unitTest;
    }

    // The state is fetched for every request, even one whose action later matches no handler, so
    // the request-count update below applies regardless of the action.
    SearchUserState state = IndexUtil.getSearchUserState(req);
    String requestCountStr = req.getParameter("requestCount");
    // requestCountStr is used only to test that the parameter is present; turning it into an int
    // is left to IndexUtil.getRequestCount, which reads the request itself.
    if (requestCountStr != null) {
      int requestCount = IndexUtil.getRequestCount(req);
      state.setLastRequestCount(requestCount);
    }

    // Stays null unless one branch below matches, and null is the signal to skip dispatch.
    RequestHandler handler = null;
    log.debug("Action is :" + action);
    // Both conditions must hold, so on a node that is not a search application node every action,
    // known or not, leaves handler null.
    if (action != null && searchApplicationNode)

    {
      // Each branch compares the whole action string exactly, so the chain works as a lookup
      // table. The names are distinct, so branch order does not change which handler is chosen.
      // Adding an action means one more import and one more branch.
      if (action.equals("search")) {
        handler = SearchRequestHandler.getInstance();
      } else if (action.equals("chartData")) {
        handler = ChartDataRequestHandler.getInstance();
      } else if (action.equals("logPageData")) {
        handler = LogDataRequestHandler.getInstance();
      } else if (action.equals("logDataUnit")) {
        handler = LogDataUnitRequestHandler.getInstance();
      } else if (action.equals("saveLogDataState")) {
        handler = SaveLogDataEntryStateHandler.getInstance();
      } else if (action.equals("addLogDataToReport")) {
        handler = AddLogDataEntryToReportHandler.getInstance();
      } else if (action.equals("addDescriptionToReport")) {
        handler = AddDescriptionEntryToReportHandler.getInstance();
      } else if (action.equals("updateDescriptionEntry")) {
        handler = UpdateDescriptionEntryHandler.getInstance();
      } else if (action.equals("createDashboard")) {
        handler = CreateDashboardHandler.getInstance();
      } else if (action.equals("compare")) {
        handler = SearchRequestHandler.getInstance();
      } else if (action.equals("removeResultData")) {
        handler = RemoveResultDataRequestHandler.getInstance();
      } else if (action.equals("drillDown")) {
        handler = DrilldownSearchRequestHandler.getInstance();
      } else if (action.equals("repeatExistingSearches")) {
        handler = RepeatExistingSearchesRequestHandler.getInstance();
      } else if (action.equals("getTreeNode")) {
        handler = DataFileTreeNodeRequestHandler.getInstance();
      } else if (action.equals("setTreeSelectionState")) {
        handler = SetTreeNodeSelectionStateRequestHandler.getInstance();
      } else if (action.equals("findStartPatternForFiles")) {
        handler = FindStartPatternForFilesHandler.getInstance();
      } else if (action.equals("findStartPatternForFilesResult")) {
        handler = FindStartPatternForFilesResultHandler.getInstance();
      } else if (action.equals("validateStartPattern")) {
        handler = ValidateStartPatternHandler.getInstance();
      } else if (action.equals("addToSearchEngine")) {
        handler = AddToSearchEngineRequestHandler.getInstance();
      } else if (action.equals("getDataCollection")) {
        handler = GetDataCollectionRequestHandler.getInstance();
      } else if (action.equals("getDataCollectionsPageList")) {
        handler = GetDataCollectionListRequestHandler.getInstance();
      } else if (action.equals("searchOptionsState")) {
        handler = SearchOptionsStateRequestHandler2.getInstance();
      } else if (action.equals("saveSearchOptionsState")) {
        handler = SaveSearchOptionsStateRequestHandler.getInstance();
      } else if (action.equals("deleteDataCollection")) {
        handler = DeleteDataCollectionRequestHandler.getInstance();
      } else if (action.equals("createDataCollection")) {
        handler = CreateDataCollectionRequestHandler.getInstance();
      } else if (action.equals("updateDataCollectionOperation")) {
        handler = UpdateDataCollectionStateOperationHandler.getInstance();
      } else if (action.equals("createFieldExtract")) {
        handler = CreateFieldExtractRequestHandler.getInstance();
      } else if (action.equals("deleteFieldExtract")) {
        handler = DeleteFieldExtractRequestHandler.getInstance();
      } else if (action.equals("deleteDataCollectionShard")) {
        handler = DeleteDataCollectionShardRequestHandler.getInstance();
      } else if (action.equals("getDataSourceInfos")) {
        handler = GetDataSourceInfoRequestHandler.getInstance();
      } else if (action.equals("saveChartInfoState")) {
        handler = SaveChartInfoStateRequestHandler.getInstance();
      } else if (action.equals("showHideChartInfo")) {
        handler = ShowHideChartInfoStateRequestHandler.getInstance();
      } else if (action.equals("dataFileOperation")) {
        handler = DataFileOperationsRequestHandler.getInstance();
      } else if (action.equals("getTaskList")) {
        handler = GetTaskListRequestHandler.getInstance();
      } else if (action.equals("taskOperation")) {
        handler = TaskOperationRequestHandler.getInstance();
      } else if (action.equals("addToDashboard")) {
        handler = AddChartDataToDashboardRequestHandler.getInstance();
      } else if (action.equals("saveDashboardSettings")) {
        handler = SaveDashboardSettingsRequestHandler.getInstance();
      } else if (action.equals("getDashboardChartData")) {
        handler = GetDashboardChartDataRequestHandler.getInstance();
      } else if (action.equals("getDashboardLogEntryData")) {
        handler = DashboardLogEntryRequestHandler.getInstance();
      } else if (action.equals("generateSampleIndexData")) {
        handler = GenerateSampleDataForIndexHandler.getInstance();
      } else if (action.equals("addSampleDataToSearchEngine")) {
        handler = AddSampleDataToSearchEngineRequestHandler.getInstance();
      } else if (action.equals("deleteDashboard")) {
        handler = DeleteDashboardRequestHandler.getInstance();
      } else if (action.equals("deleteDashboardChartData")) {
        handler = DeleteDashboardChartDataRequestHandler.getInstance();
      } else if (action.equals("saveDashboardChartData")) {
        handler = SaveDashboardChartDataRequestHandler.getInstance();
      } else if (action.equals("test")) {
        handler = TestHandler.getInstance();
      } else if (action.equals("alertOperations")) {
        handler = AlertsOperationRequestHandler.getInstance();
      } else if (action.equals("nearByResults")) {
        handler = NearByLogDataRequestHandler.getInstance();
      } else if (action.equals("clearNearByResults")) {
        handler = ClearNearByLogDataRequestHandler.getInstance();
      } else if (action.equals("lastXResults")) {
        handler = LastXLogDataRequestHandler.getInstance();
      } else if (action.equals("reDoSearchRequest")) {
        handler = ReDoSearchRequestHandler.getInstance();
      } else if (action.equals("flaggedDataOperation")) {
        handler = FlaggedDataOperationsRequestHandler.getInstance();
      } else if (action.equals("downloadLogEntries")) {
        handler = DownloadLogEntriesRequestHandler.getInstance();
      }

    }

    // Logs null for an action that matched nothing, which is the only trace here of an unknown or
    // disallowed action.
    log.debug("Handler used is :" + handler);
    if (handler != null) {
      // The handler receives the per-user state fetched above together with the raw request,
      // response and action name. Any exception it throws propagates out of serviceP, and the
      // caller's finally block still ends the timing.
      handler.handleRequest(state, req, res, action);
    }
  }
}
