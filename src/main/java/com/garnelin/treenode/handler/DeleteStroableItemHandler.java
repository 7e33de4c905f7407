/*
 * Deletes a single stored item named by the "id" parameter and replies with JSON. TreeNodeUtil
 * decodes the id into a persistence id, a persistence type and a namespace, and
 * HostsTreeNodeBuilder takes the host from it. All four values go to deleteStorableItemJson. Its
 * error, or an exception's message, is placed in a DeleteStorableItemTreeNodeRes, which Gson
 * writes to the response.
 */
package com.garnelin.treenode.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.storable.DeleteStorableItemJsonResponse;
import com.garnelin.treenode.builder.HostsTreeNodeBuilder;
import com.garnelin.treenode.builder.TreeNodeUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DeleteStroableItemHandler extends AdminRequestHandler
{

	Logger log = Logger.getLogger(this.getClass().getName());

	private Gson gson = null;
	private static AdminRequestHandler handler = new DeleteStroableItemHandler();

	public static AdminRequestHandler getInstance()
	{
		return handler;
	}

	private DeleteStroableItemHandler()
	{
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action)
	{
		DeleteStorableItemTreeNodeRes response = new DeleteStorableItemTreeNodeRes();
		String id = req.getParameter("id");
		String host = HostsTreeNodeBuilder.getHostFromId(id);
		// These lookups run outside the try block, so a failure while decoding the id is not
		// turned into a JSON error.
		String persistanceId = TreeNodeUtil.getId(id);
		String persistanceType = TreeNodeUtil.getPersistanceType(id);
		String nameSpace = TreeNodeUtil.getNameSpace(id);
		// The reply carries the decoded persistence id, not the raw request id that the path
		// handlers echo.
		response.setId(persistanceId);
		try
		{
			DeleteStorableItemJsonResponse deleteStorableItemJsonRes = TreeNodeUtil.deleteStorableItemJson(persistanceId, persistanceType, nameSpace, host);
			response.setError(deleteStorableItemJsonRes.getError());
		}
		catch (Exception e)
		{
			e.printStackTrace();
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
