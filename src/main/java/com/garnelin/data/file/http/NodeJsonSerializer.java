/*
 * Serializes a tree Node for Gson into a small JSON object with the node's name under "text" and a
 * path-based id under "id". By default the id is the node's file system path converted to a user
 * path under the current user namespace; DataFileManager's current setting can switch that off.
 */
package com.garnelin.data.file.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garnelin.data.file.DataFileManager;
import com.garnelin.data.file.tree.Node;

import java.lang.reflect.Type;

public abstract class NodeJsonSerializer implements JsonSerializer<Node> {

	/**
	 * If still null, filled from DataFileManager.getInstance on the first getNodeId call.
	 */
	DataFileManager dataFileManager = null;

	public JsonElement serialize(Node node, Type type,
			JsonSerializationContext context) {

		JsonObject obj = new JsonObject();

		obj.addProperty("text", node.getName());
		String userPath = getNodeId(node);

		obj.addProperty("id", userPath);

		return obj;

	}

	public String getNodeId(Node node) {
		if (dataFileManager == null) {
			dataFileManager = DataFileManager.getInstance();
		}
		String currentUserNamespace = dataFileManager
				.getCurrentUserNamespacePath();
		Boolean convertToUserPath = dataFileManager
				.getCurrentConvertToUserPath();

		String userPath = null;
		// Conversion runs when the flag is null or TRUE. Only an explicit FALSE keeps the raw file
		// system path as the id.
		if (convertToUserPath == null || convertToUserPath.equals(Boolean.TRUE)) {
			userPath = DataFileManager.convertFileSystemPathToUserPath(
					currentUserNamespace, node.getFilePath().getPath());
		} else {
			userPath = node.getFilePath().getPath();
		}
		return userPath;
	}

}
