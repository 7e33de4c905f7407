/*
 * Static helpers for dashboard and report pages. They build the per-organization cache key for
 * chart data and check the entry limit before something is added to a dashboard or report. They
 * also make and read encrypted auth strings, find the report chosen through a cookie, and pull
 * alert settings out of a DashboardChartDataJson. Lookups of dashboards go through
 * DashboardManagerClient, while the user, organization and cookie come from the current request.
 */
package com.garnelin.http.user.node.dashboard;

import com.garnelin.data.dashboard.AddToDashboardJsonResponse;
import com.garnelin.data.dashboard.DashChartDataCacheKey;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.http.user.node.dashboard.alerts.AlertInfo;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.AlertInfoHolder;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.DashboardJson;
import com.garnelin.http.user.node.dashboard.json.GetDashboardOperationResponseJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class DashboardUtil {

public static Configuration configuration=Configuration.getInstance();

	/**
	 * The key joins chart id and organization id with an underscore, so "c1" in organization "o7"
	 * gives "c1_o7" and the same chart is cached apart per organization.
	 */
	public static CacheKey getDashboardChartDataCacheKey(String dashChartId,OrganizationJson currentOrganization) {		
		DashChartDataCacheKey key=new DashChartDataCacheKey(dashChartId+"_"+currentOrganization.getId());		
		return key;
		
	}
	
	/**
	 * Reports never fail here by throwing; problems go into the response. Any type other than the
	 * exact string "report" uses the dashboard limit. With a limit of 10 and 10 ids already
	 * present, the error is set; with 9 it is not.
	 */
	public static void canAddToDashboard(String dashboardId,OrganizationJson orgJson,AddToDashboardJsonResponse response,String type)  {

		try {

			GetDashboardOperationResponseJson dashboardRes=DashboardManagerClient.getDashboard(dashboardId, orgJson.getId());
			DashboardJson dj=dashboardRes.getDashboardJson();
			int maxEntries=0;

			if(type.equals("report")) {
				maxEntries=configuration.getMaxReportEntries();
			}else {
				maxEntries=configuration.getMaxDashboardEntries();
			}


			if(dj.getDashboardChartDataJsonIds().size()>=maxEntries) {
				response.setError(true);
				response.setErrorMessage("The maximum entries allowed in the "+type+" is "+maxEntries);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			response.setError(true);
			response.setErrorMessage("Error, contact administrator:");
		}
	}

	public static String getOrganizationIdFromAuth(HttpServletRequest request) {
		return EncryptUtil.getValueFromAuth(request.getParameter("auth"),
				"organizationId:" );
	}


	public static String getdashboardIdFromAuth(HttpServletRequest request) {
		return EncryptUtil.getValueFromAuth(request.getParameter("auth"),
				"dashboardId:" );
	}

	/**
	 * The plain text uses the same "dashboardId:" and "organizationId:" prefixes that the two
	 * getters above pass to EncryptUtil.getValueFromAuth, so they must stay in step.
	 */
	public static String getAuthForDashboard(String dashboardId,String organizationId) {
		return EncryptUtil.encrypt(
				"dashboardId:"+dashboardId+","+
						"organizationId:"+organizationId+","
				);
	}

	/**
	 * Returns false at the first chart still waiting on results; an empty chart list counts as
	 * complete.
	 */
	public static boolean currentSearchIsComplete(DashboardChartDataJson dashboardChartDataJson) {
		List<MergedChartDataJson> chartDataList=dashboardChartDataJson.getChartDataList();
		for (MergedChartDataJson mergedChartDataJson : chartDataList) {
			if(!mergedChartDataJson.isAllResultsPopulated()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives null when there is no "addToReportId" cookie, when its value is not one of the current
	 * user's report ids, or when the lookup throws. The membership check keeps a cookie from
	 * selecting a report the user does not hold.
	 */
	public static DashboardJson getSelectedReportForLogEntryMenu(HttpServletRequest req) {

		Cookie cookie=IndexUtil.getCookie("addToReportId",req);
		if(cookie!=null) {

			UserJson currentUser=UserManagerClient.getCurrentUser(req, true);
			List<String> reportIdList=currentUser.getReportIdList();

			if(reportIdList.contains(cookie.getValue())) {
				String addToReportId=cookie.getValue();
				OrganizationJson currentOrganization=UserManagerClient.getCurrentOrganization(req, true);
				try {
					GetDashboardOperationResponseJson dashboardResponseJson = DashboardManagerClient.getDashboard(addToReportId,currentOrganization.getId());
					return dashboardResponseJson.getDashboardJson();
				} catch (Exception e) {
					e.printStackTrace();


				}
			}

		}

		return null;
	}


	public static void setDefaultDashboardIdInSession(String id,HttpServletRequest req) {
		req.getSession().setAttribute("dashboardId", id);
	}	


	public static void setDefaultReportIdInSession(String id,HttpServletRequest req) {
		req.getSession().setAttribute("reportId", id);
	}	

	/**
	 * Only the first URL is used; a missing alert info, URL list or an empty list all give "".
	 */
	public static String getPostURL(DashboardChartDataJson dcj) {
		AlertInfo alertInfo=dcj.getAlertInfo();
		if(alertInfo==null||alertInfo.getUrls()==null) {
			return "";
		}
		List<String> urls=alertInfo.getUrls();
		if(!urls.isEmpty()) {
			return urls.get(0);
		}


		return "";
	}


	/**
	 * Each address is followed by a comma, so ["a","b"] gives "a,b," with a trailing comma, and no
	 * alert info gives "".
	 */
	public static String getEmails(DashboardChartDataJson dcj) {
		StringBuilder emailBuilder=new StringBuilder();
		AlertInfo alertInfo = dcj.getAlertInfo();
		if(alertInfo!=null) {
			List<String> emails = alertInfo.getEmails();

			if(emails!=null) {
				for (String email : emails) {
					emailBuilder.append(email+",");
				}
			}
		}		

		return emailBuilder.toString();
	}

	/**
	 * Builds one holder per chart in list order, each paired with whatever the alerts map holds
	 * for that chart's id.
	 */
	public static List<AlertInfoHolder> getDashboardChartAlertInfo(DashboardChartDataJson dcdj) {
		List<AlertInfoHolder> alertInfoList=new ArrayList<>();
		List<MergedChartDataJson> chartDataList = dcdj.getChartDataList();
		for (MergedChartDataJson mergedChartDataJson : chartDataList) {
			AlertInfoHolder dcai=new AlertInfoHolder(mergedChartDataJson, dcdj.getChartInfoIdToAlertsMap().get(mergedChartDataJson.getId()));			
			alertInfoList.add(dcai);
		}
		return alertInfoList;
	}
	
	public static ChartInfoAlert getDashboardChartAlertInfo(DashboardChartDataJson dcdj,String chartInfoId) {
		return dcdj.getChartInfoIdToAlertsMap().get(chartInfoId);
	}
	
	/**
	 * Unlike the single-alert lookup above, this also needs the chart itself: it takes the first
	 * chart whose id equals chartInfoId, skips charts with null ids, and returns null if none
	 * match.
	 */
	public static AlertInfoHolder getDashboardChartAlertInfo2(DashboardChartDataJson dcdj,String chartInfoId) {
		AlertInfoHolder dcai=null;
		ChartInfoAlert chartInfoAlert=dcdj.getChartInfoIdToAlertsMap().get(chartInfoId);
		List<MergedChartDataJson> chartDataList = dcdj.getChartDataList();
		for (MergedChartDataJson mcj : chartDataList) {
			if(mcj.getId()!=null&&mcj.getId().equals(chartInfoId)) {
				 dcai=new AlertInfoHolder(mcj,chartInfoAlert);
				break;
			}
		}
		return dcai;
	}


}
