/*
 * Fetches one stored item named by the "id" parameter and returns it as a nested JSON object. The
 * id is decoded into a host, persistence id, type and namespace. TreeNodeUtil.getStorableItemJson
 * returns the item's JSON text and its class name. When no error is reported, the text is rebuilt
 * as an instance of that class and set on a GetStorableItemTreeNodeRes, which Gson serializes as
 * the whole reply.
 */
package com.garnelin.treenode.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.storable.GetStorableItemJsonResponse;
import com.garnelin.treenode.builder.HostsTreeNodeBuilder;
import com.garnelin.treenode.builder.TreeNodeUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetStroableItemJsonHandler extends AdminRequestHandler
{

	Logger log = Logger.getLogger(this.getClass().getName());

	private Gson gson = null;
	private static AdminRequestHandler handler = new GetStroableItemJsonHandler();

	public static AdminRequestHandler getInstance()
	{
		return handler;
	}

	/**
	 * The constructor is public, so callers can create instances besides the shared one returned
	 * by getInstance.
	 */
	public GetStroableItemJsonHandler()
	{
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action)
	{
		GetStorableItemTreeNodeRes response = new GetStorableItemTreeNodeRes();
		String id = req.getParameter("id");
		String host = HostsTreeNodeBuilder.getHostFromId(id);
		String persistanceId = TreeNodeUtil.getId(id);
		String persistanceType = TreeNodeUtil.getPersistanceType(id);
		String nameSpace = TreeNodeUtil.getNameSpace(id);
		GetStorableItemJsonResponse getItemRes = null;
		try
		{
			getItemRes = TreeNodeUtil.getStorableItemJson(persistanceId, persistanceType, nameSpace, host);
			if(StringUtils.isEmpty(getItemRes.getError()))
			{
				// Rebuild the item as its stored class so it is serialized back as an object
				Object obj = gson.fromJson(getItemRes.getStorableItem(), Class.forName(getItemRes.getStorableItemClassName()));
				response.setItem(obj);
			}
			// The reply keeps the raw request id, host part included.
			response.setId(id);
			response.setError(getItemRes.getError());
		}
		catch (Exception e)
		{
			// An exception here leaves the reply with only the fields set before it. The reply is
			// still serialized and written.
			e.printStackTrace();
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
