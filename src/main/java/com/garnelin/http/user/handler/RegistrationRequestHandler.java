/*
 * Registers a new account from a posted form by validating five fields and then making three user
 * node service calls in order: create the organization, register credentials under it, then create
 * the user record. The flow stops at the first response that carries an error. Every problem goes
 * into the request's error map through IndexUtil, and that map alone picks the outcome at the end.
 * With no errors, node affinity cookies are set and the client is redirected to the successURL
 * parameter; otherwise the request is forwarded back to the login/register page.
 */
package com.garnelin.http.user.handler;

import com.garnelin.data.file.DataFileManager;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.email.EmailManager;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeCreateOrganizationResponseJson;
import com.garnelin.http.user.node.json.UserNodeCreateUserResponseJson;
import com.garnelin.http.user.node.json.UserNodeServiceRegisterRequestJson;
import com.garnelin.http.user.node.json.UserNodeServiceRegisterResponseJson;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@Deprecated
public class RegistrationRequestHandler extends UserRequestHandler{
	Logger log = Logger.getLogger(getClass().getName());
	private DataFileManager dataFileManager = DataFileManager.getInstance();
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static UserRequestHandler requestHandler;
	private Configuration configuration = Configuration.getInstance();
	EmailManager emailManager = EmailManager.getInstance() ;
	@Override
	public void handleRequest(HttpServletRequest req,
			HttpServletResponse res, String action)  {
		String firstname = req.getParameter("firstName");
		String lastName = req.getParameter("lastName");
		String email = req.getParameter("email");
		String password = req.getParameter("password");
		String company = req.getParameter("company");
		// One combined message covers any blank field; processing goes on so the password length
		// check can add its own error as well.
		if (isEmptyFormFields(req, firstname, lastName, email, password, company)) {
				IndexUtil.addToErrorMap(req, "formFieldEmpty", "Please enter all form fields.");
		}
		// Length is counted after trimming, so " abcdefg " (7 characters once trimmed) fails; the
		// isEmpty guard skips a null or blank password, which is already reported above.
		if (!isEmpty(password) && password.trim().length() < 8) {
			IndexUtil.addToErrorMap(req, "passwordLengthFail","Password should be atleast 8 characters long.");
		}
		 // Any validation error skips every remote call and falls through to the forward at the
		 // end.
		 if (!IndexUtil.isFormError(req)) {
			 UserNodeServiceRegisterRequestJson requestJson = new UserNodeServiceRegisterRequestJson();
			 // Cluster, data centre and node names identify this node in the register request.
			 requestJson.setClusterId(configuration.getClusterName());
			 requestJson.setDataCentreId(configuration.getDataCenterName());
			 requestJson.setNodeId(configuration.getNodeName());
			 requestJson.setEmail(email);
			 //for now login is same as email
			 requestJson.setLogin(email);
			 requestJson.setPassword(password);
			 requestJson.setFirstName(firstname);
			 requestJson.setLastName(lastName);
			 requestJson.setInternalUser(false);
			 try {
				 // The organization comes first because its id is needed by both the register and
				 // createUser calls.
				 UserNodeCreateOrganizationResponseJson createOrgResponseJson = UserNodeServiceClient.createOrganization(company,false);
				 log.debug("Created organization for user " + createOrgResponseJson);
				 // A non-blank error string from the organization step means no registration is
				 // attempted.
				 if (!isEmpty(createOrgResponseJson.getError())) {
					 IndexUtil.addToErrorMap(req, "error", createOrgResponseJson.getError());
				 } else {
					 // now create user
					 requestJson.setOrganizationId(createOrgResponseJson.getOrganizationJson().getId());
					 UserNodeServiceRegisterResponseJson responseJson = UserNodeServiceClient.register(requestJson);
					 if (!isEmpty(responseJson.getError())) {
						 IndexUtil.addToErrorMap(req, "error", responseJson.getError());
					 } else {
						 //create user now index user state.
						 UserNodeCreateUserResponseJson createUserResponse = UserNodeServiceClient.createUser(requestJson.getOrganizationId(), false,
								 requestJson.getFirstName(), requestJson.getLastName(), requestJson.getEmail(), requestJson.getEmail(), responseJson.getId(), requestJson.isInternalUser());
						 // Only a null or empty error string counts as success; the register
						 // response's id is handed to createUser.
						 if (StringUtils.isEmpty(createUserResponse.getError())) {
							 UserJson user = createUserResponse.getUserJson();
							 log.info("Created user: " +user);
							 // A success response with no user object is still reported as a
							 // server error.
							 if (user!=null) {
								 // Session state is set before the upload path, cookie and email
								 // steps; an exception in any of those is caught below and turns
								 // the result into an error even though the user was already
								 // created.
								 UserManagerClient.setSessionStateForUserAfterRegistration(req, user);
								 //create directory for uploading user files.
								 log.info("Creating data file upload path for user:" + user);
								 dataFileManager.createDataFilesUploadPathForUser(user);
								 IndexUtil.clearAddToReportIdCookie(res);
								 //send registration email
								 emailManager.sendRegistrationEmail(user);
							 } else {
								 IndexUtil.addToErrorMap(req, "error", "Server error processing the request, contact System administrator.");
							 }
						 } else {
						 	 //user creation failed.
							 IndexUtil.addToErrorMap(req, "error", createUserResponse.getError());
						 }
					 }	 
				  }
			 } catch (Exception e) {
				 // Any exception from the calls above, including a null response, becomes the
				 // generic error, so the form is shown again.
				 e.printStackTrace();
				 IndexUtil.addToErrorMap(req, "error", "Server error processing the request, contact System administrator.");
			 }
		 }		 
		 try {
			 // The error map is read again because the remote steps may have added errors after
			 // the first check.
			 if (!IndexUtil.isFormError(req)) {
				 IndexUtil.setNodeAffinityCookies(res);
				 redirectToSuccessURL(req, res, req.getParameter("successURL"));
			 }
			 else {
				 // Forwarding rather than redirecting keeps the request attributes, so the error
				 // map reaches the JSP.
				 RequestDispatcher requestDispatcher = req.getRequestDispatcher("/user/login_register.jsp");
				 requestDispatcher.forward(req, res);
			 }
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	

	/**
	 * Returns true when at least one of the five values is null or whitespace-only; req is not
	 * used.
	 */
	private boolean isEmptyFormFields(HttpServletRequest req, String firstname,
			String lastName, String email, String password,String company) {
		if (!isEmpty(firstname) 
				&& !isEmpty(lastName) 
				&& !isEmpty(email) 
				&& !isEmpty(password)
				&& !isEmpty(company))
			return false;
		return true;
	}

	/**
	 * Trims before testing, so "   " counts as empty.
	 */
	private boolean isEmpty(String value) {
		if (value == null || value.trim().length() == 0)
			return true;
		return false;
	}

	public static UserRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new RegistrationRequestHandler();
		}
		return requestHandler;
	}
	

}
