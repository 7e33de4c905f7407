/*
 * Routes each request of a user data service node to a handler chosen by its "action" parameter.
 * Whether this node is a user data service node is read from the configuration once, at
 * construction. When it is not, or the action is missing or matches nothing, no handler is chosen
 * and the request is forwarded to its own URI, or gets a 400 error if it already came by a
 * forward. A chosen handler receives the request, response and action and writes the reply itself.
 */
package com.garnelin.http.user.node;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.http.ControllerServlet;
import com.garnelin.http.PerformaceTrackingServlet;
import com.garnelin.http.user.handler.UserNodeServiceAddFieldExtractionRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceAuthenticateTokenRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceChangePlanRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceCreateDataCollectionRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceCreateDataSourceInfoRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceCreateOrganizationRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceCreateUserRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceDataCollectionOperationRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceDeleteDataCollectionRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceDeleteFieldExtractionRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceDeleteUserRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceEditFieldExtractionRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceGetOrganizationRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceGetParserClassesRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceGetUserRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceUpdateOrganizationRequestHandler;
import com.garnelin.http.user.handler.UserNodeServiceUpdateUserRequestHandler;
import com.garnelin.http.user.node.dashboard.alert.UserNodeServiceAlertsOperationRequestHandler;
import com.garnelin.http.user.node.dashboard.handler.UserNodeServiceDashboardOperationRequestHandler;
import com.garnelin.http.user.node.searchHistory.UserNodeServiceSearchHistoryOperationsHandler;
import com.garnelin.http.user.node.storable.UserNodeServiceGetConfiguredHosts;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class UserNodeServiceRequestControllerServlet
 */
public class UserNodeServiceRequestControllerServlet extends
		PerformaceTrackingServlet {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor reads the node flag from it.
	 */
	private Configuration configuration = Configuration.getInstance();
	/**
	 * True only when the configuration marks this node as a user data service node. It is read
	 * once in the constructor, so a later configuration change does not reach an existing servlet
	 * instance, and while it is false every action falls through to the forward path.
	 */
	boolean userNodeService ;

    /**
     * Default constructor. 
     */
    public UserNodeServiceRequestControllerServlet() {
    	userNodeService = configuration.isUserDataServiceNode();
    }
    
    /**
     * Although written after the constructor, this field is also initialized before the
     * constructor body runs.
     */
    Logger log = Logger.getLogger(getClass().getName());

	@Override
	public void serviceP(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		

		// The action name selects the handler below; a null action skips the whole lookup.
		String action = req.getParameter("action");
		String unitTest  = req.getParameter("unitTest");
		// ControllerServlet.unitTest is static, so a value given here stays in place for all later
		// requests until another request sends the parameter; a request without it leaves the last
		// value unchanged.
		if(unitTest != null){
			ControllerServlet.unitTest= unitTest;
		}
		UserNodeServiceRequestHandler handler = null;
		log.debug("Action is :" + action);
		
		// Matching uses equals, so it is exact and case-sensitive, and the first matching branch
		// wins. Handlers are fetched through getInstance rather than built per request. For
		// example, action "getOrganization" on a user data service node selects
		// UserNodeServiceGetOrganizationRequestHandler, while the same action on any other node
		// leaves the handler null.
		if(action != null && userNodeService){
			if(action.equals(Constants.userNodeRegister)){
				handler = UserNodeServiceRegistrationRequestHandler.getInstance();
			}else if (action.equals(Constants.userNodeAuthenticate)){
				handler = UserNodeServiceAuthenticateRequestHandler.getInstance();
			}else if (action.equals(Constants.allMetaData)){
				handler = NodeServiceMetaDataRequestHandler.getInstance();
			}else if (action.equals(Constants.userRegistrationInfoUpdate)){
				handler = UserNodeServiceUpdateRegisterationRequestHandler.getInstance();
			}else if (action.equals(Constants.userNodeAuthenticateToken)){
				handler = UserNodeServiceAuthenticateTokenRequestHandler.getInstance();
			}else if (action.equals("createDataCollection")){
				handler = UserNodeServiceCreateDataCollectionRequestHandler.getInstance();
			}else if (action.equals(Constants.searchHistoryOperation)){
				handler = UserNodeServiceSearchHistoryOperationsHandler.getInstance();
			}else if(action.equals("dataCollectionOperation")){
				handler = UserNodeServiceDataCollectionOperationRequestHandler.getInstance();
			}else if(action.equals(Constants.userNodeDeleteDataCollection)){
				handler = UserNodeServiceDeleteDataCollectionRequestHandler.getInstance();
			}else if(action.equals("createIndexableDataSourceInfo")){
				handler = UserNodeServiceCreateDataSourceInfoRequestHandler.getInstance();
			}else if(action.equals("createOrganization")){
				handler = UserNodeServiceCreateOrganizationRequestHandler.getInstance();
			}else if(action.equals("updateOrganization")){
				handler = UserNodeServiceUpdateOrganizationRequestHandler.getInstance();
			}else if(action.equals("userNodeGetParserClasses")){
				handler = UserNodeServiceGetParserClassesRequestHandler.getInstance();
			}else if(action.equals("getOrganization")){
				handler = UserNodeServiceGetOrganizationRequestHandler.getInstance();
			}else if(action.equals("userNodeGetUser")){
				handler = UserNodeServiceGetUserRequestHandler.getInstance();
			}else if(action.equals("userNodeCreateUser")){
				handler = UserNodeServiceCreateUserRequestHandler.getInstance();
			}else if(action.equals("userNodeUpdateUser")){
				handler = UserNodeServiceUpdateUserRequestHandler.getInstance();
			}else if(action.equals("userNodeDeleteUser")){
				handler = UserNodeServiceDeleteUserRequestHandler.getInstance();
			}else if(action.equals("changePlanData")){
				handler = UserNodeServiceChangePlanRequestHandler.getInstance();
			}else if(action.equals(Constants.dashboardOperation)){
				handler = UserNodeServiceDashboardOperationRequestHandler.getInstance();
			}else if(action.equals("addExtractField")){
				handler = UserNodeServiceAddFieldExtractionRequestHandler.getInstance();
			} else if(action.equals("editExtractField")){
				handler = UserNodeServiceEditFieldExtractionRequestHandler.getInstance();
			}else if(action.equals("deleteExtractField")){
				handler = UserNodeServiceDeleteFieldExtractionRequestHandler.getInstance();
			}else if(action.equals(Constants.userNodeGetUserWithLogin)){
				handler = UserNodeServiceGetUserWithLoginRequestHandler.getInstance();
			}else if(action.equals("getConfiguredHosts")){
				handler = UserNodeServiceGetConfiguredHosts.getInstance();
			} else if(action.equals(Constants.userNodeAlertsOperatons)){
				handler = UserNodeServiceAlertsOperationRequestHandler.getInstance();
			}
		}
		
		log.debug("Handler used is :" + handler);
		// The handler writes the whole response; this servlet adds nothing after it returns.
		if(handler!= null){
			handler.handleRequest(req, res, action);
		}else{
			// no handler: forward the request to its own URI, unless it already arrived by a forward
			try {
				RequestDispatcher requestDispatcher = req.getRequestDispatcher(req.getRequestURI());
				// The container sets this attribute on a request it has forwarded. A request that
				// lands here a second time with no handler therefore gets a 400 instead of being
				// forwarded again, which stops an endless loop back into this servlet.
				if(req.getAttribute("javax.servlet.forward.request_uri") != null){
					res.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}else if(requestDispatcher!= null){
					requestDispatcher.forward(req, res);
				}
			} catch (ServletException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	

}
