/*
 * Handles a create-user request. It reads the form, runs the admin-password, empty-field and
 * password-length checks, then registers the login with the user node and creates the user record
 * with the id that registration returned. Each step runs only while response holds no error, so
 * the first failure's code and message are the ones sent. The response is written back as JSON
 * whether or not an error occurred.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.user.UserPermissions;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.user.handler.json.CreateUserSearchRequestNodeResponse;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserNodeCreateUserResponseJson;
import com.garnelin.http.user.node.json.UserNodeServiceRegisterRequestJson;
import com.garnelin.http.user.node.json.UserNodeServiceRegisterResponseJson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreateUserRequestHandler extends UserRequestHandler {
	Logger log = Logger.getLogger(getClass().getName());
	/**
	 * The first getInstance call creates this handler; later calls return the same one.
	 */
	private static UserRequestHandler requestHandler;
	private Configuration configuration = Configuration.getInstance();
	/**
	 * Default Gson, used both to write the response and to parse the assigned data-collection ids.
	 */
	Gson gson = null;

	public CreateUserRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		CreateUserSearchRequestNodeResponse response = new CreateUserSearchRequestNodeResponse();
		String firstname = req.getParameter("firstName");
		String lastName = req.getParameter("lastName");
		String email = req.getParameter("email");
		String login = req.getParameter("login");
		String password = req.getParameter("password");
		String phone = req.getParameter("phone");
		String suPassword = req.getParameter("suPassword");

		// Any error this call records on response stops the later steps, since each of them checks
		// isError first.
		UserNodeServiceClient.validateAdminPassword(suPassword, response);

		// Only null or empty strings count as empty here; a field of spaces passes.
		if (!response.isError() && isEmptyFormFields(firstname, lastName, email, password, login)) {
			response.setError(true);
			response.setMessage("Please enter all form fields.");
			response.setErrorCode("formFieldEmpty");
		}
		// password is non-null here, or the previous check would have set an error. Length counts
		// after trimming, so "  abc1234  " (7 characters) fails, while the value sent on stays
		// untrimmed.
		if (!response.isError() && password.trim().length() < 8) {
			response.setError(true);
			response.setMessage("Password should be atleast 8 characters long.");
			response.setErrorCode("passwordLengthFail");
		}
		if (!response.isError()) {
			try {
				OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
				UserNodeServiceRegisterRequestJson requestJson = new UserNodeServiceRegisterRequestJson();
				requestJson.setClusterId(configuration.getClusterName());
				requestJson.setDataCentreId(configuration.getDataCenterName());
				requestJson.setNodeId(configuration.getNodeName());
				requestJson.setEmail(email);
				requestJson.setLogin(login);
				requestJson.setPassword(password);
				requestJson.setFirstName(firstname);
				requestJson.setLastName(lastName);
				requestJson.setInternalUser(true);
				requestJson.setOrganizationId(currentOrganization.getId());
				// createUser needs the id that registration returns, so it runs only when
				// registration reports no error.
				UserNodeServiceRegisterResponseJson registerResponse = UserNodeServiceClient.register(requestJson);
				if (!StringUtils.isEmpty(registerResponse.getError())) {
					response.setError(true);
					response.setErrorCode(registerResponse.getError());
					response.setMessage("Error registering login " + login + ": " + registerResponse.getError());
				} else {
					UserNodeCreateUserResponseJson createUserResponse = UserNodeServiceClient.createUser(currentOrganization.getId(), false,
							firstname, lastName, email, login, registerResponse.getId(), true, getPermissions(req), phone);
					// A missing user object counts as a failure even when no error text came back,
					// and gets the generic error code.
					if (!StringUtils.isEmpty(createUserResponse.getError()) || createUserResponse.getUserJson() == null) {
						response.setError(true);
						response.setErrorCode("error");
						response.setMessage("Error creating user " + login + ": " + createUserResponse.getError());
					} else {
						log.info("Created user: " + createUserResponse.getUserJson());
						response.setUserJson(createUserResponse.getUserJson());
						response.setMessage("User " + login + " created.");
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				response.setError(true);
				response.setErrorCode("error");
				response.setMessage("Server error processing the request, contact system administrator.");
			}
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

	// null leaves the user node's default permissions
	private UserPermissions getPermissions(HttpServletRequest req) {
		// Each flag is true only when its parameter is exactly "true". With only permDCInfo set, a
		// UserPermissions with default flags is created to carry the ids.
		UserPermissions permissions = null;
		if ("true".equals(req.getParameter("permBasicInfo"))) {
			permissions = new UserPermissions();
			permissions.setAdmin("true".equals(req.getParameter("admin")));
			permissions.setAddRemoveData("true".equals(req.getParameter("addRemoveData")));
			permissions.setProvideAccessToNewDataCollections("true".equals(req.getParameter("provideAccessToNewDataCollections")));
		}
		if ("true".equals(req.getParameter("permDCInfo"))) {
			if (permissions == null) {
				permissions = new UserPermissions();
			}
			// For assignedDCValues of ["dc1","dc2"], both ids are added.
			permissions.getDataCollectionsAccessable().addAll(getAssignedIdsAsList(req.getParameter("assignedDCValues")));
		}
		return permissions;
	}

	private List<String> getAssignedIdsAsList(String assingedDataCollectoiIdsStr) {
		if (StringUtils.isEmpty(assingedDataCollectoiIdsStr)) {
			return new ArrayList<String>();
		}
		// The anonymous TypeToken subclass keeps ArrayList<String> at runtime, so Gson builds a
		// list of Strings. Malformed JSON throws, and handleRequest's catch turns that into the
		// generic error after registration has already succeeded.
		Type listType = new TypeToken<ArrayList<String>>(){}.getType();
		return gson.fromJson(assingedDataCollectoiIdsStr, listType);
	}

	private boolean isEmptyFormFields(String firstname, String lastName, String email, String password, String login) {
		return StringUtils.isEmpty(firstname) || StringUtils.isEmpty(lastName) || StringUtils.isEmpty(email)
				|| StringUtils.isEmpty(password) || StringUtils.isEmpty(login);
	}

	public static UserRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new CreateUserRequestHandler();
		}
		return requestHandler;
	}
}
