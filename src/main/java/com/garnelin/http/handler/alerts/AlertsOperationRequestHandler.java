/*
 * Handles one of four alert operations on a dashboard chart data entry, selected by the operation
 * parameter. CREATE and UPDATE send a ChartInfoAlert that getChartInfoAlert builds from request
 * parameters. DELETE removes an alert by its chartInfoId. UPDATE_ALERTINFO replaces the entry's
 * notification emails, post URL and enabled flag. Each call goes through DashboardManagerClient
 * with the organization id, the user's persistence id and dashboardChartDataId. Exceptions become
 * an error flag and message in AlertsOperationResponse. When no error is recorded, the entry's
 * cache key is removed from DashboardChartDataCache, and the response is written as JSON in every
 * case.
 */
package com.garnelin.http.handler.alerts;

import com.google.gson.Gson;
import com.garnelin.data.dashboard.DashboardChartDataCache;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.cache.Cache;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.dashboard.DashboardUtil;
import com.garnelin.http.user.node.dashboard.alerts.AlertInfo;
import com.garnelin.http.user.node.dashboard.alerts.ChartInfoAlert;
import com.garnelin.http.user.node.dashboard.alerts.ComparisonType;
import com.garnelin.http.user.node.dashboard.client.DashboardManagerClient;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.log4j.Logger;

public class AlertsOperationRequestHandler extends RequestHandler {
	private Gson gson = new Gson();

	Logger log = Logger.getLogger(AlertsOperationRequestHandler.class);

	private static AlertsOperationRequestHandler handler;
	private EmailValidator emailValidator;
	private UrlValidator urlValidator;

	/**
	 * The constructor is private, so the validators are built once, in the instance getInstance
	 * creates.
	 */
	private AlertsOperationRequestHandler() {
		emailValidator = EmailValidator.getInstance();
		String [] schemes = {"http","https"};
		
		// Only http and https URLs pass, and ALLOW_LOCAL_URLS also accepts local host names such
		// as localhost.
		urlValidator = new UrlValidator(schemes, UrlValidator.ALLOW_LOCAL_URLS);
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,
			HttpServletResponse res, String action) {

		// The value is compared case-sensitively. Any value outside the four names performs no
		// operation but still reaches the cache removal below, because no error was set.
		String opearation = req.getParameter("operation");
		String dashboardChartDataId = req.getParameter("dashboardChartDataId");
		AlertsOperationResponse response = new AlertsOperationResponse();

		OrganizationJson currentOrganization = UserManagerClient
				.getCurrentOrganization(req, false);
		UserJson currentUser = UserManagerClient.getCurrentUser(req, false);
		if (opearation.equals("CREATE")) {
			// This call sits outside the try. A parse exception from getChartInfoAlert therefore
			// leaves handleRequest instead of becoming an error response.
			ChartInfoAlert chartInfoAlert = getChartInfoAlert(req);
			try {
				DashboardManagerClient.createAlert(
						currentOrganization.getId(),
						currentUser.getPersistanceId(), dashboardChartDataId,
						chartInfoAlert);
			} catch (Exception e) {
				response.setError(true);
				response.setErrorMessage(e.getMessage());
				log.error(e.getMessage());
			}
		} else if (opearation.equals("UPDATE")) {
			ChartInfoAlert chartInfoAlert = getChartInfoAlert(req);
			try {
				DashboardManagerClient.updateAlert(
						currentOrganization.getId(),
						currentUser.getPersistanceId(), dashboardChartDataId,
						chartInfoAlert);
			} catch (Exception e) {
				response.setError(true);
				response.setErrorMessage(e.getMessage());
				log.error(e.getMessage());
			}
		} else if (opearation.equals("DELETE")) {
			try {
				// DELETE names the alert only by chartInfoId and does not build a ChartInfoAlert.
				String chartInfoId = req.getParameter("chartInfoId");
				
				DashboardManagerClient.deleteAlert(
						currentOrganization.getId(),
						currentUser.getPersistanceId(), dashboardChartDataId,
						chartInfoId);
			} catch (Exception e) {
				response.setError(true);
				response.setErrorMessage(e.getMessage());
				log.error(e.getMessage());
			}
		} else if (opearation.equals("UPDATE_ALERTINFO")) {
			try {
				String emails = req.getParameter("emails");
				String postURL = req.getParameter("postURL");
				
				// A missing or empty postURL skips the check. Any other value is trimmed and
				// validated, and a failure sets the error that blocks the update below.
				if(!StringUtils.isEmpty(postURL)) {
					if(!urlValidator.isValid(postURL.trim())) {
						response.setError(true);
						response.setErrorMessage("URL entered is not valid.");
					}
				}
				
				if(!response.isError()) {
					DashboardChartDataJson dashChartDataJson = DashboardManagerClient
							.getDashboardChartDataJson(dashboardChartDataId,
									currentOrganization.getId());
					AlertInfo alertInfo = dashChartDataJson.getAlertInfo();
					// Both lists are cleared so that the request replaces the earlier settings
					// instead of adding to them. An empty postURL therefore leaves no URLs.
					alertInfo.getEmails().clear();
					alertInfo.getUrls().clear();
					
					if(!StringUtils.isEmpty(postURL)) {
						alertInfo.getUrls().add(postURL.trim());
					}
					String enabled = req.getParameter("enabled");
					// Only the exact string "false" disables the alert, and every other value
					// enables it.
					if(enabled.equals("false")) {
						alertInfo.setEnabled(false);
					} else {
						alertInfo.setEnabled(true);
					}
					
					// StringUtils.split returns null for null input, which is checked below.
					// Adjacent commas give no empty tokens.
					String[] emailArray = StringUtils.split(emails, ",");

					int numEmailsAdded = 0;
					if (emailArray != null) {
						for (int i = 0; i < emailArray.length; i++) {
							// Entries of three characters or fewer after trimming are skipped
							// silently, and longer ones must pass EmailValidator.
							if (emailArray[i] != null
									&& emailArray[i].trim().length() > 3) {
								if (emailValidator.isValid(emailArray[i].trim())) {
									// The counter counts every valid address, so only the first
									// ten are kept. For example, twelve valid addresses store ten
									// and log the error twice.
									if(numEmailsAdded < 10) {
										alertInfo.getEmails().add(emailArray[i].trim());
									} else {
										log.error("Maximum of 10 emails allowed for alerts.");
									}
									
									numEmailsAdded++;
								} else {
									log.error("Email not valid");
								}
							}
						}
					}

					// The update is sent even when no email passed, leaving the email list empty.
					DashboardManagerClient.updateAlertInfo(
							currentOrganization.getId(),
							currentUser.getPersistanceId(),
							dashboardChartDataId, alertInfo);
				}
			} catch (Exception e) {
				response.setError(true);
				response.setErrorMessage(e.getMessage());
				log.error(e.getMessage());
			}
		}

		// After any operation that ended without an error, the cached chart data for this entry is
		// dropped.
		if(!response.isError()) {
			log.info("Removing dashboardChartDataJson from DashboardChartDataCache, id:" + dashboardChartDataId);
			Cache cache = DashboardChartDataCache.getInstance();
			CacheKey key = DashboardUtil.getDashboardChartDataCacheKey(dashboardChartDataId, currentOrganization);
			cache.remove(key);
		}
		
		String jsonStr = gson.toJson(response);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(jsonStr);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * The interval arrives in seconds and is stored in milliseconds, so 90 becomes 90000.
	 * Non-numeric interval or comparison values throw while parsing.
	 */
	private ChartInfoAlert getChartInfoAlert(HttpServletRequest req) {
		ChartInfoAlert alert = new ChartInfoAlert();

		String chartInfoId = req.getParameter("chartInfoId");
		String comparisonValue = req.getParameter("comparisonValue");
		String comparisonType = req.getParameter("comparisonType");
		String fieldName = req.getParameter("fieldName");
		String intervalInSeconds = req.getParameter("intervalInSeconds");
		String alertName = req.getParameter("alertName");
		
		alert.setIntervalInMillliseconds(Long
				.parseLong(intervalInSeconds) * 1000);
		alert.setChartInfoId(chartInfoId);
		alert.setComparisonValue(Float.parseFloat(comparisonValue));
		alert.setAlertName(alertName);
		// Only the exact name LESS_THAN selects LESS_THAN, and any other string gives
		// GREATER_THAN.
		if (comparisonType.equals(ComparisonType.LESS_THAN.name())) {
			alert.setComparsionType(ComparisonType.LESS_THAN);
		} else {
			alert.setComparsionType(ComparisonType.GREATER_THAN);
		}

		alert.setFieldName(fieldName);

		return alert;
	}

	/**
	 * The instance is created on the first call and the same one is returned after that.
	 */
	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new AlertsOperationRequestHandler();
		}

		return handler;
	}
}
