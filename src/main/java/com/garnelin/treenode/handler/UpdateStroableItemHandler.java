/*
 * Replaces a stored item with JSON sent by the client. The "id" parameter is decoded into a host,
 * persistence id, type and namespace. Those values and the "json" parameter go to
 * TreeNodeUtil.updateStorableItemJson. Its error, or the exception's toString, fills an
 * UpdateStorableItemTreeNodeRes, which Gson writes as the reply.
 */
package com.garnelin.treenode.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.storable.UpdateStorableItemJsonResponse;
import com.garnelin.treenode.builder.HostsTreeNodeBuilder;
import com.garnelin.treenode.builder.TreeNodeUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UpdateStroableItemHandler extends AdminRequestHandler
{

	Logger log = Logger.getLogger(this.getClass().getName());

	private Gson gson = null;

	private UpdateStroableItemHandler()
	{
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	/**
	 * Created once when the class loads; getInstance hands this same object to every caller.
	 */
	private static AdminRequestHandler handler = new UpdateStroableItemHandler();

	public static AdminRequestHandler getInstance()
	{
		return handler;
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action)
	{
		UpdateStorableItemTreeNodeRes response = new UpdateStorableItemTreeNodeRes();
		String id = req.getParameter("id");
		String host = HostsTreeNodeBuilder.getHostFromId(id);
		String persistanceId = TreeNodeUtil.getId(id);
		String persistanceType = TreeNodeUtil.getPersistanceType(id);
		String nameSpace = TreeNodeUtil.getNameSpace(id);
		// Passed on unchanged; updateStorableItemJson decides whether the text is acceptable.
		String json = req.getParameter("json");
		try
		{
			UpdateStorableItemJsonResponse updateRes = TreeNodeUtil.updateStorableItemJson(persistanceId, persistanceType, nameSpace, json, host);
			response.setId(id);
			response.setError(updateRes.getError());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// toString gives the exception class as well as its message, whereas the path handlers
			// send only getMessage.
			response.setError(e.toString());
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
