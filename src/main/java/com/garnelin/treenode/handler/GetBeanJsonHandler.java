/*
 * Returns the JSON of the bean at the tree node named by the "id" parameter. The host is taken
 * from the id, and the host-free child id goes to TreeNodeUtil.getBeanJson. The string it returns
 * is written to the response unchanged. If an exception occurs, a ConfigGetBeanResponse holding
 * the exception's toString is serialized instead, so the caller still receives JSON.
 */
package com.garnelin.treenode.handler;

import com.google.gson.Gson;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.storable.ConfigGetBeanResponse;
import com.garnelin.treenode.builder.HostsTreeNodeBuilder;
import com.garnelin.treenode.builder.TreeNodeUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetBeanJsonHandler extends AdminRequestHandler
{

	Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Built with the default constructor. Unlike the other handlers, this one keeps no Gson field
	 * and creates a Gson only when it has to report an error.
	 */
	private static AdminRequestHandler handler = new GetBeanJsonHandler();

	public static AdminRequestHandler getInstance()
	{
		return handler;
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action)
	{
		String id = req.getParameter("id");
		String host = HostsTreeNodeBuilder.getHostFromId(id);
		String childId = HostsTreeNodeBuilder.removeHostIdentifierFromId(id);
		String jsonStr = null;
		try
		{
			jsonStr = TreeNodeUtil.getBeanJson(childId, host);
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			ConfigGetBeanResponse errorResponse = new ConfigGetBeanResponse();
			errorResponse.setError(e.toString());
			jsonStr = new Gson().toJson(errorResponse);
		}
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
