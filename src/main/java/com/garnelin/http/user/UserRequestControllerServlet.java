/*
 * Routes user requests to a handler chosen by the "action" parameter, falling back to forwarding
 * the request to its own URI when no handler matches. Before routing it copies any "unitTest"
 * parameter into a static field on ControllerServlet and calls IndexUtil.getSearchUserState with
 * the request. Each handler comes from that handler class's getInstance.
 */
package com.garnelin.http.user;

import com.garnelin.admin.support.ContactSupportRequestHandler;
import com.garnelin.data.metadata.ChangePlanRequestHandler;
import com.garnelin.data.metadata.PlanDataRequestHandler;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.ControllerServlet;
import com.garnelin.http.PerformaceTrackingServlet;
import com.garnelin.http.user.handler.CreateUserRequestHandler;
import com.garnelin.http.user.handler.DeleteUserRequestHandler;
import com.garnelin.http.user.handler.ForgotPasswordRequestHandler;
import com.garnelin.http.user.handler.Login2RequestHandler;
import com.garnelin.http.user.handler.LogoutRequestHandler;
import com.garnelin.http.user.handler.RegistrationRequestHandler;
import com.garnelin.http.user.handler.UpdateUser2RequestHandler;
import com.garnelin.http.user.handler.UserRequestHandler;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserRequestControllerServlet extends PerformaceTrackingServlet {

	  private static final long serialVersionUID = 1L;
	  
	  Logger log = Logger.getLogger(getClass().getName());
	  
	  @Override
	  public void serviceP(HttpServletRequest req, HttpServletResponse res)
	      throws ServletException, IOException {
	    String action = req.getParameter("action");
	    String unitTest = req.getParameter("unitTest");
		// The value is stored in a static field, so it persists into later requests until another
		// request supplies the parameter.
		if (unitTest != null) {
			ControllerServlet.unitTest = unitTest;
		}
		
		
	    IndexUtil.getSearchUserState(req);
        UserRequestHandler handler = null;
        log.debug("Action is :" + action);
	    if (action != null) {
	    	
	      // Matches are exact and case-sensitive; an unknown or absent action leaves handler null
	      // and sends the request down the fallback path.
	      if (action.equals("register")) {
	    	  
	        handler = RegistrationRequestHandler.getInstance();
	        
	      } else if (action.equals("login2")) {
	    	  
	        handler = Login2RequestHandler.getInstance();
	        
	      } else if (action.equals("deleteUser")) {
	    	  
		       handler = DeleteUserRequestHandler.getInstance();
		       
	      } else if (action.equals("createUser")) {
	    	  
		       handler = CreateUserRequestHandler.getInstance();
		       
	      } else if (action.equals(Constants.forgotPassword)) {
	    	  
		       handler = ForgotPasswordRequestHandler.getInstance();
		       
		  } else if (action.equals(Constants.update2)) {
	    	  
		       handler = UpdateUser2RequestHandler.getInstance();
		     
		  } else if (action.equals(Constants.logout)) {
	    	  
		       handler = LogoutRequestHandler.getInstance();
		       
		     
		  } else if (action.equals("allPlanData")) {
	    	  
		       handler = PlanDataRequestHandler.getInstance();
		       
		     
		  } else if (action.equals("changePlan")) {
	    	  
		       handler = 	ChangePlanRequestHandler.getInstance();
		       
		     
		  }
	      
	      // A separate if rather than part of the else-if chain, but the action can equal only one
	      // string, so it acts as one more branch.
	      if (action.equals("contactSupportMessage")) {
		    	  
		       handler = 	ContactSupportRequestHandler.getInstance();
		       
		     }
	      
	      
	      
	    }
	    

	    log.debug("Handler used is :" + handler);
	    if (handler != null) {
	    	
	      // The handler receives the action string along with the request and response.
	      handler.handleRequest(req, res, action);
	      
	    } else {
	    	
	    	
	      // Keep here with requestdispatcher
	      try {
	    	  
	        RequestDispatcher requestDispatcher = req.getRequestDispatcher(req.getRequestURI());
	        
	        // The forward attribute is present when this request was already forwarded; for
	        // example, an unmatched action is forwarded to its own URI once, and if it comes back
	        // here unmatched it gets 404 instead of being forwarded again.
	        if (req.getAttribute("javax.servlet.forward.request_uri") != null) {
	        	
	          res.sendError(HttpServletResponse.SC_NOT_FOUND);
	          
	        } else if (requestDispatcher != null) {
	        	
	          requestDispatcher.forward(req, res);
	          
	        }
	        
	      } catch (ServletException | IOException e) {
	    	  
	        // Forwarding errors are only printed, and the response is left unchanged.
	        e.printStackTrace();
	      } 
	    } 
	  }
	}
