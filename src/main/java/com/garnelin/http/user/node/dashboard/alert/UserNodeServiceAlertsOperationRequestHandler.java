/*
 * Handles alert changes for one piece of dashboard chart data. It reads the json, operation and
 * organizationId request parameters and resolves the organization. It parses the body into
 * AlertsOperationRequestJson and loads the chart data named by the first dashboard item id. It
 * then changes either the chart-id-to-alert map or the alert info and saves it with
 * updateDashboardChartData. A JSON response is written back in every branch, carrying an error
 * code only when the chosen branch threw.
 */
package com.garnelin.http.user.node.dashboard.alert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.dashboard.DashboardChartData;
import com.garnelin.http.user.node.dashboard.DashboardManager;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceAlertsOperationRequestHandler extends UserNodeServiceRequestHandler{

	Logger log=Logger.getLogger(getClass().getName());

	private UserManager userManager=UserManager.getInstance();
	private DashboardManager dashManager=DashboardManager.getInstance();

	private Gson gson=null;


	/**
	 * Created once when the class loads and handed out by getInstance, so every request shares
	 * this handler, its managers and its Gson.
	 */
	private static UserNodeServiceAlertsOperationRequestHandler requestHandler=new UserNodeServiceAlertsOperationRequestHandler();

	public UserNodeServiceAlertsOperationRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson= builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req,
			HttpServletResponse res, String action) {


		String json=req.getParameter("json");
		String operation=req.getParameter("operation");
		String organizationId=req.getParameter("organizationId");

		Organization organization=userManager.getOrganization(organizationId);
		AlertsOperationResponseJson responseJson=new AlertsOperationResponseJson();	

		// The operation parameter must be present and exactly match an enum name such as "CREATE".
		// An unknown value changes nothing but still gets an empty response.
		if(operation.equals(AlertOperation.CREATE.name())){		
			AlertsOperationRequestJson requestJson=gson.fromJson(json, AlertsOperationRequestJson.class);		
			try {
				
				// Only the first dashboard item id is used; an empty list throws and is reported
				// as the branch's error code.
				String chartDataItemId = requestJson.getDashboardItemIds().get(0);
				DashboardChartData dashBoardChartData = dashManager.getDashBoardChartData(chartDataItemId, organization);
				String chartInfoId = requestJson.getChartInfoId();
				ChartInfoAlert chartInfoAlert = dashBoardChartData.getChartInfoIdToAlertsMap().get(chartInfoId);
				// CREATE never overwrites: if an alert already exists for the id it is only
				// logged, nothing is saved and the response has no error.
				if (chartInfoAlert==null) {
					dashBoardChartData.getChartInfoIdToAlertsMap().put(chartInfoId, requestJson.getChartInfoAlert());
					dashManager.updateDashboardChartData(dashBoardChartData, organization);
				} else {
					log.error("Alert for chartInfoId:"+chartInfoId+" already exists.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				responseJson.setError("ErrorCreatingAlert");
			}		
		}else if(operation.equals(AlertOperation.UPDATE.name())) {
			AlertsOperationRequestJson requestJson=gson.fromJson(json, AlertsOperationRequestJson.class);
			try {
				String chartDataItemId = requestJson.getDashboardItemIds().get(0);
				DashboardChartData dashBoardChartData = dashManager.getDashBoardChartData(chartDataItemId, organization);
				String chartInfoId = requestJson.getChartInfoId();			
				// UPDATE puts the alert whether or not one existed, so it also works as a create.
				dashBoardChartData.getChartInfoIdToAlertsMap().put(chartInfoId, requestJson.getChartInfoAlert());
				dashManager.updateDashboardChartData(dashBoardChartData, organization);
			} catch (Exception e) {
				e.printStackTrace();
				responseJson.setError("ErrorUpdatingAlert");
			}
		}else if(operation.equals(AlertOperation.DELETE.name())) {
			AlertsOperationRequestJson requestJson=gson.fromJson(json, AlertsOperationRequestJson.class);
			try {
				String chartDataItemId = requestJson.getDashboardItemIds().get(0);
				DashboardChartData dashBoardChartData = dashManager.getDashBoardChartData(chartDataItemId, organization);
				// Removing an id with no alert still saves the chart data unchanged.
				dashBoardChartData.getChartInfoIdToAlertsMap().remove(requestJson.getChartInfoId());
				dashManager.updateDashboardChartData(dashBoardChartData, organization);
			} catch (Exception e) {
				e.printStackTrace();
				responseJson.setError("ErrorDeletingAlert");
			}
		}else if(operation.equals(AlertOperation.UPDATE_ALERTINFO.name())) {
			AlertsOperationRequestJson requestJson=gson.fromJson(json, AlertsOperationRequestJson.class);
			try {
				String chartDataItemId = requestJson.getDashboardItemIds().get(0);
				DashboardChartData dashBoardChartData = dashManager.getDashBoardChartData(chartDataItemId, organization);				
				// This replaces the single alert info held by the chart data, not an entry per
				// chart id.
				dashBoardChartData.setAlertInfo(requestJson.getAlertInfo());
				dashManager.updateDashboardChartData(dashBoardChartData, organization);
			} catch (Exception e) {
				e.printStackTrace();
				responseJson.setError("ErrorUpdatingAlertInfo");
			}
		}

		// Reached after every branch, including failed ones, so organization must have resolved or
		// this line throws.
		log.info("Opearation:"+operation+" organization:"+organization.getPersistanceId());
		String jsonStr=gson.toJson(responseJson);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		}


	}




	public static UserNodeServiceRequestHandler getInstance() {
		return requestHandler;
	}

}
