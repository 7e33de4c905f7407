/*
 * Routes each request that reaches serviceP to one handler singleton, chosen by the "action"
 * request parameter, and passes it the request, response and action string. Routing happens only
 * when configuration marks the node as a hub or relay node. Of all the actions, only addData
 * differs between the two roles. An unknown action, a missing action, or a node with neither role
 * leaves no handler, and nothing is written to the response here.
 */
package com.garnelin.data.hub;

import com.garnelin.data.change.DataChangeNotificationHandler;
import com.garnelin.data.hub.handler.DataHubAddDataHandler;
import com.garnelin.data.hub.handler.DataHubDeleteQueueHandler;
import com.garnelin.data.hub.handler.DataHubGetDataHandler;
import com.garnelin.data.hub.handler.DataHubGetQueuesHandler;
import com.garnelin.data.hub.handler.DataHubRequestHandler;
import com.garnelin.data.hub.handler.DataHubSendTestDataHandler;
import com.garnelin.data.hub.handler.DataHubTapeStateOperationHandler;
import com.garnelin.data.hub.relay.DataHubRelayAddDataHandler;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.http.PerformaceTrackingServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet that dispatches DataHub requests to a handler chosen by the "action" parameter.
 *
 */
public class DataHubController extends PerformaceTrackingServlet {

	private static final long serialVersionUID = 1L;
	Logger log = Logger.getLogger(DataHubController.class);
	private Configuration configuration = Configuration.getInstance();
	/**
	 * Set once in the constructor, so serviceP does not see a role change made in configuration
	 * after the servlet is built.
	 */
	private boolean dataHubOrRelayNode = false;

	public DataHubController() {
		super();
		dataHubOrRelayNode = configuration.isDataHubNode() || configuration.isDataHubRelayNode(); 
	}

	@Override
	public void serviceP(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String action = request.getParameter("action");
		DataHubRequestHandler handler = null;

		// A null action and a node that is neither hub nor relay both land in the else branch and
		// log the same message.
		if(action!=null && dataHubOrRelayNode)
		{
			if (action.equals("addData")) {
				// Relay takes precedence: if configuration reports both roles, addData goes to the
				// relay handler.
				if (configuration.isDataHubRelayNode()) {
					handler  = DataHubRelayAddDataHandler.getInstance();
				} else {
					handler = DataHubAddDataHandler.getInstance();
				}
			}
			else if (action.equals("getData")) {

				handler = DataHubGetDataHandler.getInstance();

			}
			else if (action.equals(Constants.dataHubGetQueues)) {

				handler = DataHubGetQueuesHandler.getInstance();

			}
			else if (action.equals("dataHubDeleteQueue")) {
				handler = DataHubDeleteQueueHandler.getInstance();

			}
			else if (action.equals("notifyDataChange")) {
				handler = DataChangeNotificationHandler.getInstance();

			}

			else if(action.equals(Constants.tapeStateOperation))
			{
				handler = DataHubTapeStateOperationHandler.getInstance();
			}

			else if(action.equals(Constants.sendDataTest))
			{
				handler = DataHubSendTestDataHandler.getInstance();
			}

		}
		else
		{
			log.error("No action specified " );
		}

		// Stays null for any action string not matched above, and then the request gets no
		// handling at all.
		if(handler!=null)
		{
			handler.handleRequest(request, response, action);
		}

	}


}
