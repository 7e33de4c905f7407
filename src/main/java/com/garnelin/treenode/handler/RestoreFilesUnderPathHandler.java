/*
 * Restores the files under the tree node named by the "id" parameter and replies with JSON. The
 * host is split off the id, and the remaining path goes to TreeNodeUtil.restoreItemsUnderPath. Its
 * error and destination are copied into a RestoreTreeNodeRes, which Gson writes to the response
 * writer. One shared instance is created when the class loads and is returned by getInstance.
 */
package com.garnelin.treenode.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.storable.RestoreItemsUnderPathResponse;
import com.garnelin.treenode.builder.HostsTreeNodeBuilder;
import com.garnelin.treenode.builder.TreeNodeUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RestoreFilesUnderPathHandler extends AdminRequestHandler
{

	Logger log = Logger.getLogger(this.getClass().getName());

	private Gson gson = null;
	private static AdminRequestHandler handler = new RestoreFilesUnderPathHandler();

	public static AdminRequestHandler getInstance()
	{
		return handler;
	}

	private RestoreFilesUnderPathHandler()
	{
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action)
	{
		RestoreTreeNodeRes response = new RestoreTreeNodeRes();
		String id = req.getParameter("id");
		// Echoes the id exactly as received, before the host part is removed.
		response.setId(id);
		String host = null;
		if(!StringUtils.isEmpty(id))
		{
			host = HostsTreeNodeBuilder.getHostFromId(id);
			id = HostsTreeNodeBuilder.removeHostIdentifierFromId(id);
		}
		try
		{
			// Checks the stripped path. A missing id, or one that is empty once the host part is
			// removed, produces a prompt message instead of a restore call.
			if(!StringUtils.isEmpty(id))
			{
				RestoreItemsUnderPathResponse restoreItemsUnderPathResponse = TreeNodeUtil.restoreItemsUnderPath(id, host);
				response.setError(restoreItemsUnderPathResponse.getError());
				response.setDest(restoreItemsUnderPathResponse.getDest());
			}
			else
			{
				response.setError("Select directory or file to restore.");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception from the restore becomes the reply's error text, so the caller always
			// receives JSON.
			response.setError(e.getMessage());
		}
		String jsonStr = gson.toJson(response);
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
