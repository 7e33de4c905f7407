/*
 * Handles a forgotten-password request. It looks up the login through UserNodeServiceClient and,
 * when the login exists, emails the password from that lookup to the user's address. The SMTP
 * settings come from Configuration. The outcome is written as a ForgotPasswordResponse in JSON,
 * with distinct error codes for an empty field, a lookup error, an unknown login and any
 * exception. Configuration and EmailManager are taken from their singletons when the handler is
 * built.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.email.EmailManager;
import com.garnelin.http.user.handler.json.ForgotPasswordResponse;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.UserNodeServiceGetUserWithLoginResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ForgotPasswordRequestHandler extends UserRequestHandler {
	Logger log = Logger.getLogger(getClass().getName());
	private static UserRequestHandler requestHandler;
	private Configuration configuration = Configuration.getInstance();
	EmailManager emailManager = EmailManager.getInstance();
	Gson gson = null;

	public ForgotPasswordRequestHandler() {
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		ForgotPasswordResponse response = new ForgotPasswordResponse();
		String login = req.getParameter("login");
		if (StringUtils.isEmpty(login)) {
			response.setError(true);
			response.setErrorCode("formFieldEmpty");
			response.setMessage("Please enter all form fields.");
		} else {
			try {
				UserNodeServiceGetUserWithLoginResponse userWithLoginResponse = UserNodeServiceClient.getUserWithLogin(login);
				// The error string is checked before isLoginExists, so a failed lookup reports a
				// server error rather than claiming the login is unknown.
				if (!StringUtils.isEmpty(userWithLoginResponse.getError())) {
					response.setError(true);
					response.setErrorCode("error");
					response.setMessage("Server error processing the request, contact system administrator.");
				} else if (!userWithLoginResponse.isLoginExists()) {
					response.setError(true);
					// Uses the same Constants.emailNotPresent code that the login handler passes
					// through for an unknown login, so clients can treat both alike.
					response.setErrorCode(Constants.emailNotPresent);
					response.setMessage("No user is registered with login " + login + ".");
				} else {
					// The success message is set only after sendPasswordEmail returns; if sending
					// throws, the catch below replaces the response with the server-error one.
					sendPasswordEmail(login, userWithLoginResponse);
					response.setMessage("Password sent to the email address of login " + login + ".");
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

	/**
	 * Builds a plain-text body containing the login and the password from the lookup result. It
	 * then sends it from the configured support address to the user's email address, using the
	 * configured SMTP user, password, host and port.
	 */
	private void sendPasswordEmail(String login, UserNodeServiceGetUserWithLoginResponse user) {
		String emailBody = "Garnelin Password\n" + "\n" + "login:" + login + " \n" + "password:"
				+ user.getPassword() + " \n" + "\n" + "\n"
				+ "Send suggestions, queries , recommendations etc to support@helpdesk.example";
		log.info("Sending password email for login:" + login + " to:" + user.getEmail());
		emailManager.sendEmail(configuration.getSupportEmail(), user.getEmail(), configuration.getSmtpUser(),
				configuration.getSmtpPassword(), configuration.getSmtpHost(), configuration.getSmtpPort(),
				"Garnelin Password", emailBody);
	}

	/**
	 * Creates the handler on first use and returns the same instance afterwards.
	 */
	public static UserRequestHandler getInstance() {
		if (requestHandler == null) {
			requestHandler = new ForgotPasswordRequestHandler();
		}
		return requestHandler;
	}
}
