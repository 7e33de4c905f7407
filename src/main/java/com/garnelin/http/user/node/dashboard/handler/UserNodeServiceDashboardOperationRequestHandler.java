/*
 * Serves dashboard and chart-item operations for an organization over HTTP, with one handler for
 * all of them. The request's operation parameter picks a branch. Each branch parses the json
 * parameter into its own request type and works on dashboards, chart items, the organization and
 * users through the shared DashboardManager and UserManager. Any exception inside a branch is
 * caught and becomes an error code on the response. The response object, which a branch may
 * replace with a subtype, is then serialized with the handler's Gson instance and written to the
 * servlet response.
 */
package com.garnelin.http.user.node.dashboard.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.dashboard.Dashboard;
import com.garnelin.http.user.node.dashboard.DashboardChartData;
import com.garnelin.http.user.node.dashboard.DashboardManager;
import com.garnelin.http.user.node.dashboard.json.AddChartItemToDashboardOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.CreateChartDataItemDashboardOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.CreateDashboardOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.DashboardJson;
import com.garnelin.http.user.node.dashboard.json.DashboardOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.DashboardOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.GetAllDashboardsOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.GetAllDashboardsOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardChartDataRequestJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardChartDataResponseJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardOperationResponseJson;
import com.garnelin.http.user.node.dashboard.json.MoveDashBoardChartDataItemOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.UpdateChartDataItemDashboardOperationRequestJson;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceDashboardOperationRequestHandler extends UserNodeServiceRequestHandler {

	/**
	 * Values a client sends as the operation parameter. Each is matched with String.equals, so the
	 * match is exact and case-sensitive.
	 */
	public static final String	ADD_DASHBOARD_CHART_DATA_TO_DASHBOARD	= "addDashboardChartDataToDashboard";
	public static final String	MOVE_DASHBOARD_CHART_DATA				= "moveDashboardChartData";
	public static final String	DELETE_DASHBOARD_CHART_DATA				= "deleteDashboardChartData";
	public static final String	UPDATE_DASHBOARD_CHART_DATA				= "updateDashboardChartData";
	public static final String	CREATE_DASHBOARD_CHART_DATA				= "createDashboardChartData";
	public static final String	GET_DASHBOARD_CHART_DATA				= "getDashboardChartData";

	public static final String	DELETE_DASHBOARD_USER					= "deleteDashboard";
	public static final String	UPDATE_DASHBOARD						= "updateDashboard";
	public static final String	CREATE_DASHBOARD						= "createDashboard";
	public static final String	GET_DASHBOARD							= "getDashboard";
	public static final String	GET_ALL_DASHBOARDS						= "getAllDashboards";
	public static final String	DELETE_DASHBOARD_ORGANIZATION			= "delteDashboardOrganization";
	Logger						log										= Logger.getLogger(getClass().getName());

	/**
	 * Both managers are fetched once per handler instance from their own getInstance methods, and
	 * every branch shares them.
	 */
	private UserManager			userManager								= UserManager.getInstance();
	private DashboardManager	dashManager								= DashboardManager.getInstance();

	/**
	 * Built with default GsonBuilder settings in the constructor; it reads every request body and
	 * writes every response.
	 */
	private Gson				gson									= null;
	/**
	 * Created eagerly when the class initializes and returned by getInstance.
	 */
	private static UserNodeServiceDashboardOperationRequestHandler requestHandler = new UserNodeServiceDashboardOperationRequestHandler();

	public UserNodeServiceDashboardOperationRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {

		String json = req.getParameter("json");
		String operation = req.getParameter("operation");
		String organizationId = req.getParameter("organizationId");

		// This organization is passed to every manager call, and the closing log line reads its
		// persistence id.
		Organization organization = userManager.getOrganization(organizationId);
		DashboardOperationResponseJson responseJson = new DashboardOperationResponseJson();
		if (operation.equals(CREATE_DASHBOARD)) {
			CreateDashboardOperationRequestJson requestJson = gson.fromJson(json, CreateDashboardOperationRequestJson.class);
			try {
				// The create request is passed where a DashboardOperationRequestJson is expected,
				// so it supplies the userId used to look the user up.
				User user = getUserForRequest(organization, requestJson);
				Dashboard dashboard = dashManager.createDashboard(requestJson.getDashboardName(), organization);
				// The addToReport flag picks the report id lists or the dashboard id lists. The
				// same new id goes into the organization's list and the user's list, and each
				// owner is persisted after its list changes.
				if (requestJson.isAddToReport()) {
					organization.getReportIds().add(dashboard.getPersistanceId());
					userManager.updateOrganization(organization);

					user.getReportIdList().add(dashboard.getPersistanceId());
					userManager.updateUser(user);
				} else {
					organization.getDashboardIds().add(dashboard.getPersistanceId());
					userManager.updateOrganization(organization);

					user.getDashboardIdList().add(dashboard.getPersistanceId());
					userManager.updateUser(user);
				}
				responseJson.setDashboardId(dashboard.getPersistanceId());
			} catch (Exception e) {
				e.printStackTrace();
				responseJson.setError("ErrorCreatingDashboard");
			}
		} else if (operation.equals(GET_ALL_DASHBOARDS)) {
			try {
				GetAllDashboardsOperationRequestJson requestJson = gson.fromJson(json,
						GetAllDashboardsOperationRequestJson.class);
				// The typed response replaces responseJson only after every id resolves. If any
				// lookup throws, the catch sets the error on the original base object and no
				// partial list is returned.
				GetAllDashboardsOperationResponseJson responseJsonGet = new GetAllDashboardsOperationResponseJson();
				List<String> dashboardIds = requestJson.getDashboardrIds();
				for (String dashboardId : dashboardIds) {
					Dashboard dashboard = dashManager.getDashboard(dashboardId, organization);
					DashboardJson dashBoardJson = dashManager.getDashBoardJson(dashboard, organization);
					responseJsonGet.getDashboardJsons().add(dashBoardJson);
				}
				// Gson's toJson(Object) serializes by runtime class, so assigning a subtype here
				// makes its extra fields appear in the output.
				responseJson = responseJsonGet;
			} catch (Exception e) {
				responseJson.setError("ErrorGettingDashboard");
			}
		} else if (operation.equals(GET_DASHBOARD)) {
			try {
				DashboardOperationRequestJson requestJson = gson.fromJson(json, DashboardOperationRequestJson.class);
				String dashboardId = requestJson.getDashboardId();
				Dashboard dashboard = dashManager.getDashboard(dashboardId, organization);
				DashboardJson dashBoardJson = dashManager.getDashBoardJson(dashboard, organization);
				GetDashboardOperationResponseJson responseJsonGet = new GetDashboardOperationResponseJson();
				responseJsonGet.setDashboardJson(dashBoardJson);
				responseJson = responseJsonGet;
			} catch (Exception e) {
				responseJson.setError("ErrorGettingDashboard");
			}
		} else if (operation.equals(UPDATE_DASHBOARD)) {
			try {
				DashboardOperationRequestJson requestJson = gson.fromJson(json, DashboardOperationRequestJson.class);
				List<String> dashboardItemIds = requestJson.getDashboardItemIds();
				String dashboardName = requestJson.getDashboardName();
				Dashboard dashboard = dashManager.getDashboard(requestJson.getDashboardId(), organization);

				// A negative column count means leave unchanged; for example -1 keeps the stored
				// value, while 0 is applied.
				if (requestJson.getNumColumns() >= 0) {
					dashboard.setNumColumns(requestJson.getNumColumns());
				}
				// Unlike the name and item list, the legend flag is always overwritten. A request
				// that omits it gets whatever default the request class's field has.
				dashboard.setDisplayLegend(requestJson.isDisplayLegend());

				if (dashboardName != null) {
					dashboard.setName(dashboardName);
				}
				// A non-null item list replaces the dashboard's chart ordering wholesale, in the
				// request's order. A null list leaves the ordering untouched.
				if (dashboardItemIds != null) {
					dashboard.getDashBoardChartDatas().clear();
					dashboard.getDashBoardChartDatas().addAll(dashboardItemIds);
				}

				dashManager.updateDashboard(dashboard, organization);
			} catch (Exception e) {
				responseJson.setError("ErrorUpdatingDashboard");
				e.printStackTrace();
			}
		} else if (operation.equals(DELETE_DASHBOARD_USER)) {
			// Only detaches the dashboard from one user's report and dashboard lists. The
			// dashboard, its chart items and the organization lists are left as they are. A
			// request without userId does nothing and reports no error.
			try {
				DashboardOperationRequestJson requestJson = gson.fromJson(json, DashboardOperationRequestJson.class);
				User user = getUserForRequest(organization, requestJson);
				if (user != null) {
					user.getReportIdList().remove(requestJson.getDashboardId());
					user.getDashboardIdList().remove(requestJson.getDashboardId());
					userManager.updateUser(user);
				}
			} catch (Exception e) {
				responseJson.setError("ErrorDeletingDashboard");
				e.printStackTrace();
			}
		} else if (operation.equals(DELETE_DASHBOARD_ORGANIZATION)) {
			try {
				DashboardOperationRequestJson requestJson = gson.fromJson(json, DashboardOperationRequestJson.class);
				// Teardown order: delete each chart item, remove the id from both organization
				// lists, delete the dashboard and persist the organization. The id is then
				// stripped from every member user.
				Dashboard dashboard = dashManager.getDashboard(requestJson.getDashboardId(), organization);
				List<String> dashBoardChartDatas = dashboard.getDashBoardChartDatas();
				for (String dashBoardChartDataId : dashBoardChartDatas) {
					dashManager.deleteDashboardChartData(dashBoardChartDataId, organization);
				}
				organization.getDashboardIds().remove(requestJson.getDashboardId());
				organization.getReportIds().remove(requestJson.getDashboardId());
				dashManager.deleteDashboard(requestJson.getDashboardId(), organization);
				userManager.updateOrganization(organization);

				List<String> users = organization.getUsers();
				for (String userId : users) {
					// Users are loaded with the login state derived from the organization's
					// anonymous flag, the same rule getUserForRequest uses.
					User user = userManager.getUser(userId, IndexUtil.getUserLoginState(organization.isAnonymous()));
					boolean reportRemoved = user.getReportIdList().remove(requestJson.getDashboardId());
					boolean dashboardRemoved = user.getDashboardIdList().remove(requestJson.getDashboardId());
					// List.remove returns whether an element was removed, so only users that
					// actually referenced the dashboard are written back.
					if (reportRemoved || dashboardRemoved) {
						userManager.updateUser(user);
					}
				}
			} catch (Exception e) {
				responseJson.setError("ErrorDeletingDashboard");
				e.printStackTrace();
			}
		} else if (operation.equals(CREATE_DASHBOARD_CHART_DATA)) {
			try {
				CreateChartDataItemDashboardOperationRequestJson requestJson = gson.fromJson(json,
						CreateChartDataItemDashboardOperationRequestJson.class);
				DashboardChartDataJson dashboardChartDataJson = requestJson.getDashboardChartDataJson();
				// The manager builds the chart item from the submitted JSON, and
				// updateDashboardChartData persists it. The item is not placed on any dashboard
				// here; the client attaches it afterwards with the add operation, using the
				// returned id.
				DashboardChartData dashboardChartData = dashManager.getDashboardChartData(dashboardChartDataJson,
						organization);
				dashManager.updateDashboardChartData(dashboardChartData, organization);
				responseJson.setDashBoardChartDataId(dashboardChartData.getPersistanceId());
			} catch (Exception e) {
				responseJson.setError("ErrorCreatingDashboardChartData");
				e.printStackTrace();
			}
		} else if (operation.equals(UPDATE_DASHBOARD_CHART_DATA)) {
			try {
				UpdateChartDataItemDashboardOperationRequestJson requestJson = gson.fromJson(json,
						UpdateChartDataItemDashboardOperationRequestJson.class);
				DashboardChartDataJson dashboardChartDataJson = requestJson.getDashboardChartDataJson();
				// Existing item is looked up by the id inside the submitted JSON. Its fields are
				// applied in memory first and then persisted, so these two calls must stay in this
				// order.
				DashboardChartData dashboardChartData = dashManager.getDashBoardChartData(dashboardChartDataJson
						.getId(), organization);
				dashManager.updateDashboardChartDataFromJson(dashboardChartData, dashboardChartDataJson);
				dashManager.updateDashboardChartData(dashboardChartData, organization);
			} catch (Exception e) {
				responseJson.setError("ErrorUpdatingDashboardChartData");
				e.printStackTrace();
			}
		} else if (operation.equals(ADD_DASHBOARD_CHART_DATA_TO_DASHBOARD)) {
			try {
				DashboardOperationRequestJson requestJson = gson.fromJson(json, DashboardOperationRequestJson.class);
				Dashboard dashboard = dashManager.getDashboard(requestJson.getDashboardId(), organization);
				AddChartItemToDashboardOperationResponseJson addResponse = new AddChartItemToDashboardOperationResponseJson();
				boolean inserted = false;
				// Only the first id in dashboardItemIds is added. It goes right after
				// addAfterItemId when that item exists and is not last. Otherwise it is appended.
				if (requestJson.getAddAfterItemId() != null) {
					int insertPosition = dashboard.getDashBoardChartDatas().indexOf(requestJson.getAddAfterItemId());
					if (insertPosition != -1) {
						// Example with [a,b,c]: after a, index 0 and size 3 > 1, so the result is
						// [a,x,b,c]. After c, index 2 and size 3 is not > 3, so x is appended,
						// giving [a,b,c,x]. An unknown id gives -1 and is also appended.
						if (dashboard.getDashBoardChartDatas().size() > insertPosition + 1) {
							dashboard.getDashBoardChartDatas().add(insertPosition + 1,
									requestJson.getDashboardItemIds().get(0));
							inserted = true;
						}
					}
				}
				if (!inserted) {
					dashboard.getDashBoardChartDatas().add(requestJson.getDashboardItemIds().get(0));
				}
				// The count includes the item just added.
				int numEntries = dashboard.getDashBoardChartDatas().size();
				addResponse.setNumEntries(numEntries);
				addResponse.setDashboardId(dashboard.getPersistanceId());
				addResponse.setDashBoardChartDataId(requestJson.getDashboardItemIds().get(0));
				addResponse.setDashboardName(dashboard.getName());
				// The add response is assigned before the dashboard is persisted. If
				// updateDashboard throws, the catch sets the error on this add response, which is
				// what gets returned.
				responseJson = addResponse;
				dashManager.updateDashboard(dashboard, organization);
			} catch (Exception e) {
				responseJson.setError("ErrorAddingDashboardChartData");
				e.printStackTrace();
			}
		} else if (operation.equals(DELETE_DASHBOARD_CHART_DATA)) {
			try {
				DashboardOperationRequestJson requestJson = gson.fromJson(json, DashboardOperationRequestJson.class);
				List<String> dashboardItemIds = requestJson.getDashboardItemIds();
				// Each listed chart item is deleted through the manager first. removeAll then
				// drops every occurrence of those ids from the dashboard's ordering before it is
				// saved.
				for (String dashboardChartDataId : dashboardItemIds) {
					dashManager.deleteDashboardChartData(dashboardChartDataId, organization);
				}
				Dashboard dashboard = dashManager.getDashboard(requestJson.getDashboardId(), organization);
				dashboard.getDashBoardChartDatas().removeAll(dashboardItemIds);
				dashManager.updateDashboard(dashboard, organization);
			} catch (Exception e) {
				responseJson.setError("ErrorDeletingDashboardChartData");
				e.printStackTrace();
			}
		} else if (operation.equals(MOVE_DASHBOARD_CHART_DATA)) {
			try {
				MoveDashBoardChartDataItemOperationRequestJson requestJson = gson.fromJson(json,
						MoveDashBoardChartDataItemOperationRequestJson.class);
				Dashboard sourceDashBoard = dashManager.getDashboard(requestJson.getSourceDashboardId(), organization);
				Dashboard destDashBoard = dashManager.getDashboard(requestJson.getDesitnationDashboardId(),
						organization);
				String dashboardChartDataId = requestJson.getChartDataItemId();
				// List.remove(Object) takes out only the first occurrence in the source, and the
				// id is appended at the end of the destination. Both dashboards are persisted
				// separately.
				sourceDashBoard.getDashBoardChartDatas().remove(dashboardChartDataId);
				destDashBoard.getDashBoardChartDatas().add(dashboardChartDataId);
				dashManager.updateDashboard(sourceDashBoard, organization);
				dashManager.updateDashboard(destDashBoard, organization);
			} catch (Exception e) {
				responseJson.setError("ErrorMovingDashboardChartData");
				e.printStackTrace();
			}
		} else if (operation.equals(GET_DASHBOARD_CHART_DATA)) {
			try {
				GetDashboardChartDataRequestJson requestJson = gson.fromJson(json,
						GetDashboardChartDataRequestJson.class);
				GetDashboardChartDataResponseJson responseJsonGet = new GetDashboardChartDataResponseJson();
				List<String> dashboardChartDataIds = requestJson.getDashboardChartDataIds();
				// Results come back in the order of the requested ids. As with getAllDashboards,
				// any failure discards the partial list and returns the error on the base
				// response.
				for (String dashboardChartDataId : dashboardChartDataIds) {
					DashboardChartData dashBoardChartData = dashManager.getDashBoardChartData(dashboardChartDataId,
							organization);
					DashboardChartDataJson dashBoardChartDataJson = dashManager
							.getDashBoardChartDataJson(dashBoardChartData);
					responseJsonGet.getDashboardChartDataList().add(dashBoardChartDataJson);
				}
				responseJson = responseJsonGet;
			} catch (Exception e) {
				responseJson.setError("ErrorGettingDashboardChartData");
  log.error(e.getMessage(),e);
			}
		}

		log.info("Opearation:" + operation + " organization:" + organization.getPersistanceId());
		String jsonStr = gson.toJson(responseJson);
		log.debug(jsonStr);
		// Content type is set just before the body is written. A failed write is only logged,
		// because the method returns nothing.
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the request carries no userId. Callers must handle that; the delete branch
	 * checks for it.
	 */
	private User getUserForRequest(Organization organization, DashboardOperationRequestJson requestJson) {
		String userId = requestJson.getUserId();
		if (userId == null) {
			return null;
		}
		// The login state passed to getUser depends on whether the organization is anonymous.
		String userLoginState = IndexUtil.getUserLoginState(organization.isAnonymous());
		User user = userManager.getUser(userId, userLoginState);
		return user;
	}

	/**
	 * Returns the shared instance created at class load, typed as the base handler.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		return requestHandler;
	}

}
