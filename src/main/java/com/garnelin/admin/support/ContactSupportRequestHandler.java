/*
 * Sends a user's message to the configured support address by SMTP, with a per-session limit. The
 * subject collects the session user's namespace, persistence id and email, the current
 * organization's id and name, the sender address and the node name, and a non-empty addendum is
 * appended to the body. While the session's sent count is below the configured limit, the count is
 * raised and the mail goes out unless the test parameter suppresses it. Either way a
 * ContactSupportResponseJson with a message and error flag is written back.
 */
package com.garnelin.admin.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.support.json.ContactSupportResponseJson;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.email.EmailManager;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.handler.UserRequestHandler;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContactSupportRequestHandler extends UserRequestHandler
{
	Logger log = Logger.getLogger(this.getClass().getName());
	
	EmailManager emailManager = EmailManager.getInstance();
	private static Configuration configuration = Configuration.getInstance();
	Gson gson = null;
	private static ContactSupportRequestHandler handler = null;
	
	private ContactSupportRequestHandler()
	{
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();

	}
	
	/**
	 * Creates the single instance on the first call, and every later call returns that same
	 * object.
	 */
	public static ContactSupportRequestHandler getInstance()
		{
			if (handler == null)
				{
					handler = new ContactSupportRequestHandler();
				}
			
			return handler;
		}
	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action)
	{
		SearchUserState state = IndexUtil.getSearchUserState(req);
		String fromEmail = req.getParameter("email");
		String message = req.getParameter("message");
		String messageAddendum = req.getParameter("messageAddendum");
		String test = req.getParameter("test");
		String subject = "Send message to support.";
		
        OrganizationJson organizationJson = UserManagerClient.getCurrentOrganization(req, true);

		
		// Example: namespace "ns", persistence id "42" and node "n1" give "Send message to
		// support. UserId:ns42 …  Node:n1".
		subject = subject + " UserId:"+state.getUser().getNameSpace()+state.getUser().getPersistanceId()+" currentSessionUser email:"+state.getUser().getEmail()+" organizationId:"+ organizationJson.getId()+" OrganizationName:"+organizationJson.getName()+" fromEmail:"+fromEmail;
		subject = subject + " Node:" + configuration.getNodeName();
		
		String smtpHost = configuration.getSmtpHost();
		int smtpPort = configuration.getSmtpPort();
		
		String toEmail = configuration.getSupportEmail();
		
		// StringUtils.isEmpty treats both null and "" as empty, so the addendum block is appended
		// only when it has text.
		if (!StringUtils.isEmpty(messageAddendum))
			{
				message = message + "\n+Addendum:===================================================================================================\n"+
				messageAddendum;
			}
		
		log.info("Sending message from:"+fromEmail+" message:"+message);
		
		ContactSupportResponseJson jsonResponse = new ContactSupportResponseJson();
		// Example: with a limit of 3, counts 0, 1 and 2 pass; the fourth request sees 3 and is
		// refused.
		if (state.getNumMessagesSentToSupport() < configuration.getNumberOfMessagesPerSession())
			{
				// Raised before sending and also in test mode, so test requests use up the session
				// quota too.
				state.setNumMessagesSentToSupport(state.getNumMessagesSentToSupport()+1);
				
				//Send the email to support here. 
				if (test == null || (test != null && test.equals("false")))
					{
						emailManager.sendEmail(fromEmail, toEmail, configuration.getSmtpUser(), configuration.getSmtpPassword(), smtpHost, smtpPort, subject, message);
					}
				else
					{
						log.info("Not sending email as test parameter is true");
					}
				
				// Reported as sent in test mode too, since only the quota decides success.
				jsonResponse.setMessage("Message sent, support will respond at "+fromEmail+".");
				jsonResponse.setError(false);
			}
		else
			{
				log.error("Number of messages allowed per session has exceeded"+configuration.getNumberOfMessagesPerSession()+" for user:"+state.getUser().getPersistanceId()+" not sending message.");
				
				jsonResponse.setMessage("Error, number of messages that can be sent for this session has exceeded "+configuration.getNumberOfMessagesPerSession());
				jsonResponse.setError(true);
			}
		
		String jsonStr = gson.toJson(jsonResponse);
		log.debug(jsonStr);
		res.setContentType("javascript/json");
		try
		{
			res.getWriter().write(jsonStr);
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}

	}
}
