/*
 * Gson serializer for file (leaf) nodes of the data file tree. It extends the base
 * NodeJsonSerializer output with children set to false, a typeRiga and an icon chosen by whether
 * the id holds the ":_ZIP_:" marker, and a state object.
 */
package com.garnelin.data.file.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garnelin.data.file.tree.DataFileNode;
import com.garnelin.data.file.tree.Node;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DataFileLeafNodeJsonSerializer extends NodeJsonSerializer
{
    public DataFileLeafNodeJsonSerializer()
    {
    }

    @Override
    public JsonElement serialize(Node node, Type type,
            JsonSerializationContext context) {
        
        String id  = getNodeId(node);
        JsonObject obj = (JsonObject)super.serialize(node, type, context);
        obj.addProperty("children", false);
        
        // An id containing the ":_ZIP_:" marker is a file inside a zip archive and gets the
        // "zipFile" type and icon.
        if(id.contains(":_ZIP_:"))
        {
            obj.addProperty("typeRiga", "zipFile");
            obj.addProperty("icon", "/images/jstree/zip_file.png");
        }
        else
        {
            obj.addProperty("typeRiga", "file");
            obj.addProperty("icon", "/images/jstree/file2.png");
        }
        
        // Holds "selected" only when the node's metadata is exactly "true"; otherwise the state
        // serializes as an empty object.
        Map<String,String> stateMap = new HashMap<String, String>(); 
        
        String selected = ((DataFileNode)node).getMetaData("selected");
        if(selected != null && selected.equals("true"))
        {
            stateMap.put("selected", "true");
        }
        
        obj.add("state", context.serialize(stateMap));
        return obj;
    }

}
