/*
 * Answers a tree-browse request by fetching the container node for the "id" path for the session
 * user, recording the user's selection state on that node, and writing it to the response as JSON.
 * The shared DataFileManager's user-path conversion is switched off only while the JSON is built
 * and switched back on right after. Callers get the one handler through getInstance.
 */
package com.garnelin.admin.browse;

import com.garnelin.data.file.DataFileManager;
import com.garnelin.data.file.http.DataFileStateManager;
import com.garnelin.data.file.tree.DataFileContainerNode;
import com.garnelin.data.util.Configuration;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

@Deprecated
public class BrowseDataTreeNodeRequestHandler extends RequestHandler
{
	Logger log = Logger.getLogger(this.getClass().getName());
	
	private DataFileManager dataFileManager = DataFileManager.getInstance();
	private DataFileStateManager dataFileStateManager = DataFileStateManager.getInstance();
	private static Configuration configuration = Configuration.getInstance();
	private static BrowseDataTreeNodeRequestHandler handler = null;
	
	private BrowseDataTreeNodeRequestHandler()
	{
		
	}
	
	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req,	HttpServletResponse res, String action)
	{
		
		String id = req.getParameter("id");
		if (id == null)
			{
				// With no id parameter, browsing starts at the configured base folder.
				id = configuration.getPersistanceBaseFolderPath();
			}

		log.debug("getting nodes for path " + id);

		DataFileContainerNode dataFileContainerNode = dataFileManager.getBrowseDataContainerNode(state.getUser(), id);
		
		//set transient user selection metadata
		dataFileStateManager.setDataFileSelectionStateMetaData(state, dataFileContainerNode);
		
		//Do not convert file paths to user paths.
		dataFileManager.setConvertToUserPath(Boolean.FALSE);
				
		// Runs while conversion is off, so the JSON carries file paths rather than user paths.
		String json = dataFileManager.getJSonOutput(state.getUser(), dataFileContainerNode, true);
		
		//Back to converting user paths.
		dataFileManager.setConvertToUserPath(Boolean.TRUE);
		
		log.debug(json);
		
				
		
		
		res.setContentType("javascript/json");
		try
		{
			res.getWriter().write(json);
		}
		catch (IOException e)
		{
			// A write failure is only logged, so the client gets whatever was already sent.
			log.error(e.getMessage(), e);
		}


		
	}
	
	/**
	 * Creates the single instance on the first call, and every later call returns that same
	 * object.
	 */
	public static BrowseDataTreeNodeRequestHandler getInstance()
		{
			if (handler == null)
				{
					handler = new BrowseDataTreeNodeRequestHandler();
				}
			return handler;
		}

}
