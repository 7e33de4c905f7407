/*
 * Creates a user from a JSON request parameter and wires the new user into its organization.
 * handleRequest builds an anonymous or known user, copies the request fields onto it, and grants
 * access to the organization's default indexes. It then records the user in the organization and
 * may add a "Default Report" filled with sample charts. It always attempts a "Default Dashboard",
 * which gets sample chart data only when configuration allows and an index exists. addReportToUser
 * and addChartDataToDashboard share one pattern: read a classpath JSON sample, convert it to chart
 * data, persist that, append its id to the dashboard, and save the dashboard.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.dashboard.Dashboard;
import com.garnelin.http.user.node.dashboard.DashboardChartData;
import com.garnelin.http.user.node.dashboard.DashboardManager;
import com.garnelin.http.user.node.dashboard.json.CreateChartDataItemDashboardOperationRequestJson;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeCreateUserRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateUserResponseJson;
import com.garnelin.http.user.node.json.UserNodeMetaDataJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class UserNodeServiceCreateUserRequestHandler extends UserNodeServiceRequestHandler {

	/**
	 * Lazily created shared instance returned by getInstance; it stays null until the first call.
	 */
	private static UserNodeServiceRequestHandler requestHandler = null;
	Logger log = Logger.getLogger(this.getClass().getName());
	private UserManager userManager= UserManager.getInstance();
	private Configuration configuration = Configuration.getInstance();
	private UserNodeServiceManager nodeServiceManager = UserNodeServiceManager.getInstance();
	private DashboardManager dashManager = DashboardManager.getInstance();
	
	/**
	 * Built with default GsonBuilder settings in the constructor and used both to parse requests
	 * and sample files and to serialize responses.
	 */
	private Gson gson = null;
	
	public UserNodeServiceCreateUserRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
	    gson = builder.create();
	}
	
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try {
			PerformanceMonitor.startTime("UserNodeServiceCreateUserRequestHandler.handleRequest");
			
			// The whole request arrives as one form parameter named "json"; if it is absent,
			// parsing yields null and the next line throws outside the error-response handling.
			String json = req.getParameter("json");
			
			UserNodeCreateUserRequestJson jsonRequest = gson.fromJson(json, UserNodeCreateUserRequestJson.class);
			Organization organization = userManager.getOrganization(jsonRequest.getOrganizationId());
			UserJson userJson=null;
			User newUser = null;
			// Fetched once and passed to whichever create path runs, so both user kinds get the
			// same node metadata.
			UserNodeMetaDataJson nodeMetaData = UserNodeServiceClient.getNodeMetaData();
			try {
				if (jsonRequest.isAnonymous()) {
					// Create anonymous user
					User anonymousUser = userManager.createAnonymousUser(false, nodeMetaData);
					//Set details of the user
					setUserProperties(anonymousUser, jsonRequest);
					
					// Saved only after setUserProperties has run, so the stored user already
					// carries the request fields, including any requested id and permissions.
					userManager.updateUser(anonymousUser);
					log.info("Creating new anonymous User "+anonymousUser);
					newUser = anonymousUser;
				} else {
					// The requested userId goes to creation here and is applied again as the
					// persistence id by setUserProperties when it is non-null.
					User knownUser = userManager.createKnownUser(false, nodeMetaData, jsonRequest.getUserId());
					
					setUserProperties(knownUser, jsonRequest);
					
					userManager.updateUser(knownUser);
					log.info("Creating new User "+knownUser);

					newUser = knownUser;
				}
				
				// Runs after setUserProperties, so the id recorded in the organization is the
				// requested userId whenever the request supplied one.
				organization.getUsers().add(newUser.getPersistanceId());
				
				// Changes only the in-memory user's permission list; those grants are stored by
				// the later updateUser call.
				provideDefaultIndexAccessToUser(newUser, organization);
				
				userManager.updateOrganization(organization);
				
				// Any exception from this block reaches the outer catch, so the client gets an
				// error response even though the user and organization were already saved.
				if (configuration.isAddDefaultReportToNewUser()) {
					// Create a new default report for the user
					Dashboard dashboard = dashManager.createDashboard("Default Report", organization);
					// The column count is passed on each time addReportToUser hands this dashboard
					// to updateDashboard.
					dashboard.setNumColumns(2);
					newUser.getReportIdList().add(dashboard.getPersistanceId());
					
					organization.getReportIds().add(dashboard.getPersistanceId());
					// Update organization with new dashboard
					userManager.updateOrganization(organization);

					/**
					 * Add sample reports to the Default report
					 */
					log.info("Adding default sample reports to user user:"+newUser);
					// Each call appends one chart id, so the dashboard lists the charts in the
					// order of these calls.
					addReportToUser(newUser,"com/garnelin/report/SampleReport0.txt", dashboard, organization);
					addReportToUser(newUser,"com/garnelin/report/SampleReport1.txt", dashboard, organization);
					addReportToUser(newUser,"com/garnelin/report/SampleReport2.txt", dashboard, organization);
					addReportToUser(newUser,"com/garnelin/report/SampleReport4.txt", dashboard, organization);
					addReportToUser(newUser,"com/garnelin/report/SampleReport5.txt", dashboard, organization);
					addReportToUser(newUser,"com/garnelin/report/SampleReport6.txt", dashboard, organization);

				}
				
				// Failures from here on are only logged, and the client still receives the success
				// response with the created user.
				try {
				// Create a default dashboard for the new user.
				Dashboard dashboard = dashManager.createDashboard("Default Dashboard", organization);
				
				// Update organization with new dashboard
				organization.getDashboardIds().add(dashboard.getPersistanceId());	
				newUser.getDashboardIdList().add(dashboard.getPersistanceId());
				userManager.updateOrganization(organization);
				
				// This single save also stores the report and dashboard ids and the default index
				// grants added above.
				userManager.updateUser(newUser);
				
				boolean addDefaultIndexToNewUser = Configuration.getInstance().isAddDefaultIndexToNewUser();
				// Samples are added only when both configuration flags are true and the
				// organization has at least one index; for example, with an empty index list, the
				// dashboard stays empty.
				if (configuration.isAddSampleDashboardDataToNewOrganization() && addDefaultIndexToNewUser && !organization.getSearchIndexIdList().isEmpty()) {
					// The first id in the organization's list is taken as the index that every
					// sample query is pointed at.
					String defaultSearchIndexId = organization.getSearchIndexIdList().get(0);
					SearchIndex defaultSearchIndex = nodeServiceManager.getSearchIndex(defaultSearchIndexId, organization);
					
					/**
					 * Add sample dashboard data to the Default Dashboard
					 */
					addChartDataToDashboard(dashboard,"com/garnelin/dashboard/SampleDashboardData1.txt", organization, defaultSearchIndex);
					addChartDataToDashboard(dashboard,"com/garnelin/dashboard/SampleDashboardData2.txt", organization, defaultSearchIndex);
					addChartDataToDashboard(dashboard,"com/garnelin/dashboard/SampleDashboardData3.txt", organization, defaultSearchIndex);
					addChartDataToDashboard(dashboard,"com/garnelin/dashboard/SampleDashboardData4.txt", organization, defaultSearchIndex);
					addChartDataToDashboard(dashboard,"com/garnelin/dashboard/SampleDashboardData5.txt", organization, defaultSearchIndex);
					addChartDataToDashboard(dashboard,"com/garnelin/dashboard/SampleDashboardData6.txt", organization, defaultSearchIndex);
					addChartDataToDashboard(dashboard,"com/garnelin/dashboard/SampleDashboardData7.txt", organization, defaultSearchIndex);
					addChartDataToDashboard(dashboard,"com/garnelin/dashboard/SampleDashboardData8.txt", organization, defaultSearchIndex);
					addChartDataToDashboard(dashboard,"com/garnelin/dashboard/SampleDashboardData9.txt", organization, defaultSearchIndex);
				}
				} catch(Exception e) {
					log.error("Error creating default dashboard");
					e.printStackTrace();
				}
			} catch (Exception e) {
				log.error("Error creating user", e);
				UserNodeCreateUserResponseJson errorResponse = new UserNodeCreateUserResponseJson();
				errorResponse.setError("Error creating user.");
				res.setContentType("javascript/json");
				try {
					res.getWriter().write(gson.toJson(errorResponse));
				} catch (IOException ioe) {
					log.error(ioe.getMessage(), ioe);
				}
				return;
			}
			
			// Reached only when the outer try finished; the response carries the converted user,
			// which includes the ids added above.
			UserNodeCreateUserResponseJson jsonResponse = new UserNodeCreateUserResponseJson();
			userJson = userManager.convertUserJson(newUser);
			jsonResponse.setUserJson(userJson);
			
			String jsonStr = gson.toJson(jsonResponse);
			log.debug(jsonStr);
			res.setContentType("javascript/json");
			try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			PerformanceMonitor.endTime("UserNodeServiceCreateUserRequestHandler.handleRequest");
		}
	}

	/**
	 * Loads every index listed for the organization and adds the id of each index flagged as
	 * default to the user's accessible collections.
	 */
	private void provideDefaultIndexAccessToUser(User newUser, Organization organization) {
		log.info("Provide access to default index for new user:"+newUser);
		
		List<String> searchIndexIdList = organization.getSearchIndexIdList();
		for (String searchIndexId : searchIndexIdList) {
			SearchIndex searchIndex = nodeServiceManager.getSearchIndex(searchIndexId, organization);
			if (searchIndex.isDefaultIndex()) {
				// The contains check keeps the list free of duplicates, for example when the
				// request's permissions already name a default index.
				if (!newUser.getPermissions().getDataCollectionsAccessable().contains(searchIndexId)) {
					newUser.getPermissions().getDataCollectionsAccessable().add(searchIndexId);
				}
			}
		}
	}

	/**
	 * Loads one sample chart definition from the classpath and attaches it to the given dashboard;
	 * the user parameter is not used in the body.
	 */
	protected void addReportToUser(User newUser, String reportPropertiesFile, Dashboard dashboard, Organization organization) throws IOException,
			Exception {
		URL url = Thread.currentThread().getContextClassLoader().getResource(reportPropertiesFile);
		// The resource has to resolve to a file on disk, because it is read through a File built
		// from the URL path; if the resource is missing, getResource returns null and this line
		// throws.
		File reportFile = new File(url.getFile());
		String jsonReport = FileUtils.readFileToString(reportFile);
		CreateChartDataItemDashboardOperationRequestJson sampleRequestJson = gson.fromJson(jsonReport,CreateChartDataItemDashboardOperationRequestJson.class);
		DashboardChartDataJson dashboardChartDataJson = sampleRequestJson.getDashboardChartDataJson();	
		DashboardChartData dashboardChartData = dashManager.getDashboardChartData(dashboardChartDataJson, organization);
		
		// The chart data is saved first so that the id appended next refers to a stored item
		// before the dashboard itself is saved.
		dashManager.updateDashboardChartData(dashboardChartData, organization);	
		dashboard.getDashBoardChartDatas().add(dashboardChartData.getPersistanceId());
		dashManager.updateDashboard(dashboard, organization);
	}

	/**
	 * Copies the request fields onto a freshly created user; an id or permissions object in the
	 * request replaces the created one only when it is non-null.
	 */
	private void setUserProperties(User user, UserNodeCreateUserRequestJson jsonRequest) {
		user.setAnonymousUser(jsonRequest.isAnonymous());
		user.setClusterId(jsonRequest.getClusterId());
		user.setDataCentreId(jsonRequest.getDataCentreId());
		user.setEmail(jsonRequest.getEmail());
		user.setLogin(jsonRequest.getLogin());
		user.setFirstName(jsonRequest.getFirstName());
		user.setLastName(jsonRequest.getLastName());
		user.setNodeId(jsonRequest.getNodeId());
		// Appends rather than replaces, so the user keeps any organization ids it already had.
		user.getOrganizationList().add(jsonRequest.getOrganizationId());
		user.setInternalUser(jsonRequest.isInternalUser());
		user.setPhone(jsonRequest.getPhone());
		if (jsonRequest.getUserId() != null) {
			user.setPersistanceId(jsonRequest.getUserId());
		}
		
		if (jsonRequest.getPermissions() != null) {
			user.setPermissions(jsonRequest.getPermissions());
		}
	}
	
	/**
	 * Creates the handler on the first call and returns that same object on every later call.
	 */
	public static UserNodeServiceRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UserNodeServiceCreateUserRequestHandler();
		}
		return requestHandler;
	}

	/**
	 * Works like addReportToUser, except that it first redirects each query in the sample to the
	 * given index before converting and saving.
	 */
	protected void addChartDataToDashboard(Dashboard dashboard, String reportPropertiesFile, Organization organization, SearchIndex defaultSearchIndex) throws IOException,
	Exception {
		URL url = Thread.currentThread().getContextClassLoader().getResource(reportPropertiesFile);
		File reportFile = new File(url.getFile());
		String jsonReport = FileUtils.readFileToString(reportFile);
		CreateChartDataItemDashboardOperationRequestJson sampleRequestJson = gson.fromJson(jsonReport,CreateChartDataItemDashboardOperationRequestJson.class);
		DashboardChartDataJson dashboardChartDataJson = sampleRequestJson.getDashboardChartDataJson();
		
		List<SearchQuery> searchQueryList = dashboardChartDataJson.getSearchQueryList();
		
		// Point every sample query at the default search index
		for (SearchQuery searchQuery : searchQueryList) {
			// The id, name and namespace all come from the same index object, so the sample
			// queries run against the organization's first index rather than whatever the file
			// named.
			searchQuery.setIndexId(defaultSearchIndex.getPersistanceId());
			searchQuery.setIndexName(defaultSearchIndex.getName());
			searchQuery.setNamespace(defaultSearchIndex.getIndexNameSpace());
		}
		
		DashboardChartData dashboardChartData = dashManager.getDashboardChartData(dashboardChartDataJson, organization);
		
		dashManager.updateDashboardChartData(dashboardChartData, organization);	
		dashboard.getDashBoardChartDatas().add(dashboardChartData.getPersistanceId());
		dashManager.updateDashboard(dashboard, organization);
	}
}
