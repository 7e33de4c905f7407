/*
 * Updates an existing user from request parameters and always answers with a JSON response object
 * rather than a page. Three flags choose the work: basicInfo updates registration details and, for
 * a non-internal admin, the organization name; permBasicInfo sets three permission switches;
 * permDCInfo adds assigned data collection ids. Each stage runs only while the shared response
 * holds no error, so the first failure skips later stages. Changing permissions needs an admin
 * session, and the result is serialized with Gson in every case.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garnelin.data.user.UserPermissions;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.handler.json.CreateUserSearchRequestNodeResponse;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeServiceUpdateRequestJson;
import com.garnelin.http.user.node.json.UserNodeServiceUpdateResponseJson;
import com.garnelin.http.user.node.json.UserNodeUpdateUserRequestJson;
import com.garnelin.http.user.node.json.UserNodeUpdateUserResponseJson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UpdateUser2RequestHandler extends UserRequestHandler {
	Logger log = Logger.getLogger(getClass().getName());
	private static UserRequestHandler requestHandler;
	private Configuration configuration = Configuration.getInstance();
	/**
	 * Built in the constructor and used both to parse assignedDCValues and to write the response.
	 */
	Gson gson = null;
	
	public UpdateUser2RequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res,
	        String action) {
	    CreateUserSearchRequestNodeResponse response = new CreateUserSearchRequestNodeResponse();
	    OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
	    UserJson currentUser = UserManagerClient.getCurrentUser(req, false);
	    String firstname = req.getParameter("firstName");
	    String lastName = req.getParameter("lastName");
	    String email = req.getParameter("email");
	    String login = req.getParameter("login");
	    String password = req.getParameter("password");
	    String phone = req.getParameter("phone");
	    String userId = req.getParameter("userId");
	    String company = req.getParameter("company");
	    String basicInfo =  req.getParameter("basicInfo");
	    String permBasicInfo =  req.getParameter("permBasicInfo");
	    String permDCInfo =  req.getParameter("permDCInfo");
	    // A blank userId skips all other work; only the response write below runs.
	    if (StringUtils.isEmpty(userId)) {
            response.setError(true);
            response.setMessage("User id is emtpy");
	    } else {
	    // Asking for either permission change without an admin session sets an error. The
	    // empty-field check below does not test isError, so it can replace this message with its
	    // own.
	    if (("true".equals(permBasicInfo) || "true".equals(permDCInfo))
	    		&& (currentUser == null || !currentUser.getPermissions().isAdmin())) {
	        response.setError(true);
	        response.setMessage("Not allowed to update user permissions.");
	        response.setErrorCode("error");
	    }
	    // Only the exact string "true" turns a flag on; a missing parameter leaves it off.
	    if (basicInfo!=null && basicInfo.equals("true")) {
		    if (isEmptyFormFields(req, firstname, lastName, email, password, login)) {
		        response.setError(true);
		        response.setMessage("Please enter all form fields.");
		        response.setErrorCode("formFieldEmpty");
		    }
		    // The isError guard keeps the first message, so a blank-field error is not replaced by
		    // the length error; length is counted after trimming.
		    if (!response.isError() && !StringUtils.isEmpty(password) && password.trim().length() < 8) {
		        response.setError(true);
		        response.setMessage("Password should be atleast 8 characters long.");
		        response.setErrorCode("passwordLengthFail");
		    }
		    // update user's registration info.
		    if (!response.isError()) {
		        // Runs only after the field checks pass, so password is non-null here, as
		        // updateUserRegistration needs.
		        updateUserRegistration(req, response, firstname, lastName, email, login, password, phone);
		    }
		    // update organization name
		    if (!response.isError()) {
		    	try {
		    		// The organization is renamed only when the current user is an admin, is not
		    		// internal, and supplied a non-blank company; any failure is reported as an
		    		// organization error.
		    		if (currentUser.getPermissions().isAdmin() && !currentUser.isInternalUser() &&
		    				!StringUtils.isEmpty(company)) {
		    			UserNodeServiceClient.updateOrganization(company, currentOrganization.getId());
		    		}
		    	} catch (Exception e) {
		    		  response.setError(true);
				      response.setMessage("Error updating organization name.");
		    	}
		    	
		    }
	    }
	    // update user Internal data
	    if (!response.isError()) {
			 // A single updateUser call carries whichever sections the flags chose, each marked by
			 // its own update flag.
			 UserNodeUpdateUserRequestJson updateRequestJson = new UserNodeUpdateUserRequestJson();
			 updateRequestJson.setUserId(userId);
			 updateRequestJson.setClusterId(configuration.getClusterName());
			 updateRequestJson.setDataCentreId(configuration.getDataCenterName());
			 updateRequestJson.setNodeId(configuration.getNodeName());
			 UserPermissions permissions = null;
			 if (basicInfo!=null && basicInfo.equals("true")) {
				 updateRequestJson.setBasicInfoUpdate(true);
				 updateRequestJson.setLogin(login);
				 updateRequestJson.setEmail(email);
				 updateRequestJson.setFirstName(firstname);
				 updateRequestJson.setLastName(lastName);
				 updateRequestJson.setInternalUser(true);
				 updateRequestJson.setPhone(phone);
			 }
			 if (permBasicInfo!=null && permBasicInfo.equals("true")) {
				 updateRequestJson.setBasicPermissionsUpdate(true);
				 permissions = new UserPermissions();
				 setBasicPermissions(req, permissions);
			 }
			 if (permDCInfo!=null && permDCInfo.equals("true")) {
				 // When both permission flags are set, the same object receives the basic switches
				 // and the collection ids.
				 if (permissions==null) {
					 permissions = new UserPermissions();
				 }
				 String assingedDataCollectoiIdsStr = req.getParameter("assignedDCValues");
				 List<String> assingedDataCollectionIdList = getAssignedIdsAsList(assingedDataCollectoiIdsStr);
				 permissions.getDataCollectionsAccessable().addAll(assingedDataCollectionIdList);
				 updateRequestJson.setDataCollectionAssignmentUpdate(true);
			 }
			 // Permissions are attached only if a permission flag was set, so a basic-info-only
			 // update sends none.
			 if (permissions!=null) {
			 	updateRequestJson.setPermissions(permissions);
			 }
			try {
				UserNodeUpdateUserResponseJson updateUserResponse = UserNodeServiceClient.updateUser(updateRequestJson);
				if (!StringUtils.isEmpty(updateUserResponse.getError())) {
					response.setError(true);
					response.setMessage(updateUserResponse.getError());
				} else {
					response.setUserJson(updateUserResponse.getUserJson());
					// When the edited user is the logged-in user, the session's search user state
					// is refreshed with the returned data.
					if (currentUser.getPersistanceId().equals(updateUserResponse.getUserJson().getPersistanceId())) {
						//update session data.
						IndexUtil.getSearchUserState(req).setUser(updateUserResponse.getUserJson());
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
				response.setError(true);
			      response.setErrorCode("error");
			      response.setMessage("Error updating user."+userId);
			}
		}
	  } 
	    // Reached on every path, including validation failures, so the client always gets a JSON
	    // body.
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
	 * Any value other than exactly "true" clears a switch, so each permission update sets all
	 * three explicitly.
	 */
	private void setBasicPermissions(HttpServletRequest req,
			UserPermissions permissions) {
		if (req.getParameter("admin").equals("true")) {
			permissions.setAdmin(true);
		} else {
			permissions.setAdmin(false);
		}
		if (req.getParameter("addRemoveData").equals("true")) {
			permissions.setAddRemoveData(true);
		} else {
			permissions.setAddRemoveData(false);
		}
		if (req.getParameter("provideAccessToNewDataCollections").equals("true")) {
			permissions.setProvideAccessToNewDataCollections(true);
		} else {
			permissions.setProvideAccessToNewDataCollections(false);
		}
		
	}

	/**
	 * Sends the registration details as a call separate from the later updateUser call. Failures
	 * are recorded in the shared response instead of being thrown, which stops the later stages.
	 * equals is called on password, so it must be non-null.
	 */
	private void updateUserRegistration(HttpServletRequest req, CreateUserSearchRequestNodeResponse response, String firstname,
	        String lastName, String email, String login, String password, String phone) {
	    UserNodeServiceUpdateRequestJson requestJson = new UserNodeServiceUpdateRequestJson();
	    requestJson.setClusterId(configuration.getClusterName());
	    requestJson.setDataCentreId(configuration.getDataCenterName());
	    requestJson.setNodeId(configuration.getNodeName());
	    requestJson.setEmail(email);
	    requestJson.setLogin(login);
	    // this placeholder value means the password is left unchanged
	    if (password.equals("70a0A5a9")) {
	        password = null;
	    }
	    requestJson.setPassword(password);
	    requestJson.setFirstName(firstname);
	    requestJson.setLastName(lastName);
	    requestJson.setInternalUser(true);
	    requestJson.setPhone(phone);
	    try {
	        // The organization id comes from the session, not from the request.
	        OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
	        requestJson.setOrganizationId(currentOrganization.getId());
	        
	        UserNodeServiceUpdateResponseJson responseJson = UserNodeServiceClient.updateUserRegistrationInfo(requestJson);
	        // The node service's error text is replaced by a fixed message.
	        if (!StringUtils.isEmpty(responseJson.getError())) {
	        	response.setError(true);
	            response.setMessage("Error updating registration information.");
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        response.setError(true);
	        response.setMessage("Server error processing the request, contact system administrator.");
	        response.setErrorCode("error");
	    }

	    
	}
	/**
	 * Parses a JSON array of strings such as ["a","b"] into a list; null or empty input gives an
	 * empty list.
	 */
	private List<String> getAssignedIdsAsList(String assingedDataCollectoiIdsStr) {
		if (StringUtils.isEmpty(assingedDataCollectoiIdsStr)) {
			return new ArrayList<String>();
		}
		Type listType = new TypeToken<ArrayList<String>>(){}.getType();
		List<String> dcIdList = gson.fromJson(assingedDataCollectoiIdsStr, listType);
		return dcIdList;
	}

	
	/**
	 * Uses StringUtils.isEmpty, so a whitespace-only value counts as filled; it checks login where
	 * registration checks company, and req is unused.
	 */
	private boolean isEmptyFormFields(HttpServletRequest req, String firstname,
			String lastName, String email, String password,String login) {
		if (!StringUtils.isEmpty(firstname) 
				&& !StringUtils.isEmpty(lastName) 
				&& !StringUtils.isEmpty(email) 
				&& !StringUtils.isEmpty(password) 
				&& !StringUtils.isEmpty(login)) {
			return false;
		}
		return true;
	}

	/**
	 * Creates the handler on first call and returns the same instance afterwards.
	 */
	public static UserRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new UpdateUser2RequestHandler();
		}
		return requestHandler;
	}


}
