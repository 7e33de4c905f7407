/*
 * Deletes the tree node path named by the "id" parameter, optionally after backing it up, and
 * replies with JSON. The host is split from the id, and canDelete then normalizes the remaining
 * path. It refuses the store roots, the user node info namespace and any path containing "..", and
 * only allowed paths reach TreeNodeUtil. With backup=true the delete runs only when
 * backupitemsUnderPath reports no error; otherwise that error is returned and nothing is deleted.
 * Errors from either step, or an exception's message, fill the reply's error field.
 */
package com.garnelin.treenode.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.admin.http.AdminRequestHandler;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.storable.BackupItemsUnderPathResponse;
import com.garnelin.http.user.node.storable.DeleteItemsUnderPathResponse;
import com.garnelin.treenode.builder.HostsTreeNodeBuilder;
import com.garnelin.treenode.builder.TreeNodeUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DeleteItemsUnderPathHandler extends AdminRequestHandler
{

	Logger log = Logger.getLogger(this.getClass().getName());

	private Gson gson = null;
	private static AdminRequestHandler handler = new DeleteItemsUnderPathHandler();

	public static AdminRequestHandler getInstance()
	{
		return handler;
	}

	private DeleteItemsUnderPathHandler()
	{
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action)
	{
		DeleteTreeNodeRes response = new DeleteTreeNodeRes();
		String id = req.getParameter("id");
		response.setId(id);
		String backupStr = req.getParameter("backup");
		// Defaults to no backup. Boolean.parseBoolean treats anything other than "true" (in any
		// letter case) as false.
		boolean backup = false;
		if(backupStr != null)
		{
			backup = Boolean.parseBoolean(backupStr);
		}
		String host = HostsTreeNodeBuilder.getHostFromId(id);
		id = HostsTreeNodeBuilder.removeHostIdentifierFromId(id);
		try
		{
			BackupItemsUnderPathResponse backupitemsUnderPathRes = null;
			if(canDelete(id))
			{
				if(backup)
				{
					backupitemsUnderPathRes = TreeNodeUtil.backupitemsUnderPath(id, host);
					// An empty or null error means the backup succeeded, and only then is the path
					// deleted.
					if(StringUtils.isEmpty(backupitemsUnderPathRes.getError()))
					{
						DeleteItemsUnderPathResponse deleteStorableItemJsonRes = TreeNodeUtil.deleteItemsUnderPath(id, host);
						response.setError(deleteStorableItemJsonRes.getError());
					}
					else
					{
						response.setError(backupitemsUnderPathRes.getError());
					}	
				}
				else
				{
					DeleteItemsUnderPathResponse deleteStorableItemJsonRes = TreeNodeUtil.deleteItemsUnderPath(id, host);
					response.setError(deleteStorableItemJsonRes.getError());
				}
			}
			else
			{
				// The message shows the id with its host part already removed.
				response.setError("Deleting " + id + " not allowed.");
			}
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
	
	// Top-level store roots and the user node info namespace are protected from deletion
	private boolean canDelete(String id)
	{
		String path = normalizePath(id);
		// A null path means the id contained a ".." segment.
		if(path == null)
		{
			return false;
		}
		// Exact matches on the normalized path, so "/ObjectDB/" is refused as a root, while
		// "ObjectDB/foo" passes unless the namespace check below catches it.
		if(path.equals("ObjectDB") 
			|| path.equals("DiskTape") 
			|| path.equals("DataFileUpload")
			|| path.equals("SearchIndex"))
		{
			return false;
		}
		else if(path.startsWith("ObjectDB/userNodeInfoNamespace"))
		{
			// A plain prefix test. It refuses the namespace, everything beneath it, and any
			// segment whose name begins with that text.
			return false;
		}
		return true;
	}

	// Collapses empty and "." segments; returns null when the id steps to a parent with ".."
	private static String normalizePath(String id)
	{
		StringBuilder sb = new StringBuilder();
		// Splits on runs of forward or back slashes, so "ObjectDB//x\\." yields "ObjectDB", "x"
		// and ".", which becomes "ObjectDB/x". A leading slash produces an empty first segment,
		// which is skipped.
		for(String segment : id.split("[/\\\\]+"))
		{
			if(segment.isEmpty() || segment.equals("."))
			{
				continue;
			}
			if(segment.equals(".."))
			{
				// The id is rejected outright instead of being resolved, so canDelete treats it as
				// not deletable.
				return null;
			}
			if(sb.length() > 0)
			{
				sb.append('/');
			}
			sb.append(segment);
		}
		return sb.toString();
	}
}
