/*
 * Servlet that routes each request to a singleton handler chosen by the "action" request
 * parameter, then hands it the request, the response and the action. Routing only happens when the
 * configuration marks this node as a search-engine node. On any other node, or for a missing or
 * unrecognised action, no handler is chosen and the method returns without writing to the
 * response.
 */
package com.garnelin.data.shard.server;

import com.garnelin.data.shard.server.handler.AddDataToShardRequestHandler;
import com.garnelin.data.shard.server.handler.CommitWriterForShardRequestHandler;
import com.garnelin.data.shard.server.handler.CreateSearchEngineShardRequestHandler;
import com.garnelin.data.shard.server.handler.DeleteShardEntryRequestHandler;
import com.garnelin.data.shard.server.handler.DeleteShardRequestHandler;
import com.garnelin.data.shard.server.handler.GetSearchEngineIndexRequestHandler;
import com.garnelin.data.shard.server.handler.HealthCheckShardRequestHandler;
import com.garnelin.data.shard.server.handler.SearchEngineRequestHandler;
import com.garnelin.data.shard.server.handler.SearchShardRequestHandler;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.PerformaceTrackingServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SearchEngineRequestController extends PerformaceTrackingServlet{
	Logger log = Logger.getLogger(this.getClass().getName());
	/**
	 * Read once when the servlet object is built, so later configuration changes do not reach this
	 * servlet.
	 */
	private Configuration configuration=Configuration.getInstance();
	private boolean searchEngineNode=configuration.isSearchEngineNode();

	private static final long serialVersionUID = 1L;

	@Override
	public void serviceP(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException {
		String action = req.getParameter("action");
		SearchEngineRequestHandler handler=null;
		log.debug("Action is :" + action);
		// The null check keeps the equals calls below from throwing; action matching is exact and
		// case-sensitive.
		if(action!=null && searchEngineNode)
		{

			if (action.equals("getSearchEngineIndex")) {
				handler=GetSearchEngineIndexRequestHandler.getInstance();
			}
			else if (action.equals("createShard")) {
				handler=CreateSearchEngineShardRequestHandler.getInstance();
			}
			else if (action.equals("addToSearch")) {
				handler=AddDataToShardRequestHandler.getInstance();
			}
			else if (action.equals("deleteShard")) {
				handler=DeleteShardRequestHandler.getInstance();
			}
			else if (action.equals("search")) {
				handler=SearchShardRequestHandler.getInstance();
			}  
			else if (action.equals("commitShard")) {
				handler=CommitWriterForShardRequestHandler.getInstance();
			}  
			else if (action.equals("healthCheckShard")) {
				handler=HealthCheckShardRequestHandler.getInstance();
			}
			else if (action.equals("deleteShardEntries")) {
				handler=DeleteShardEntryRequestHandler.getInstance();
			}
			

		}
		// Logs null when nothing matched, which helps trace requests that were silently ignored.
		log.debug("Handler used is :" + handler);
		if(handler!=null){
			handler.handleRequest(req, res,action);
		}
		
	}
}
