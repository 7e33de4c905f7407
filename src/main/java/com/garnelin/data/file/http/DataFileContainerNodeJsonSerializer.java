/*
 * Gson serializer for folder nodes of the data file tree. It takes the JSON object made by
 * NodeJsonSerializer and adds the fields the tree widget reads: a children flag, a typeRiga value,
 * an icon chosen by whether the id holds the ":_ZIP_:" marker, and a state object. The root folder
 * "/" is also opened, disabled and relabelled "Home Folder".
 */
package com.garnelin.data.file.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garnelin.data.file.tree.ContainerNode;
import com.garnelin.data.file.tree.DataFileContainerNode;
import com.garnelin.data.file.tree.DataFileNode;
import com.garnelin.data.file.tree.LeafNode;
import com.garnelin.data.file.tree.Node;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFileContainerNodeJsonSerializer extends NodeJsonSerializer
{
    public DataFileContainerNodeJsonSerializer()
    {
    }

    @Override
    public JsonElement serialize(Node node, Type type,
            JsonSerializationContext context) {
        
        String id  = getNodeId(node);
        // Assumes the base serializer returns a JSON object; the cast fails otherwise.
        JsonObject obj = (JsonObject)super.serialize(node, type, context);
        
        // Marks the folder as expandable without embedding its children in this object.
        obj.addProperty("children", true);
        obj.addProperty("typeRiga", "zipFolder");
        
        Map<String,String> stateMap = new HashMap<String, String>(); 
        
        // The node must be a DataFileNode; only the exact metadata string "true" marks it
        // selected.
        String selected = ((DataFileNode)node).getMetaData("selected");
        
        if(selected != null && selected.equals("true"))
        {
            stateMap.put("selected", "true");
        }
        if(id.contains(":_ZIP_:"))
        {
            obj.addProperty("icon", "/images/jstree/zip_folder.png");
        }
        else
        {
            obj.addProperty("icon", "/images/jstree/folder.png");
        }
        
        // The root id is always sent opened and disabled, so it cannot be collapsed or selected,
        // and its label is replaced.
        if(id.equals("/"))
        {
            stateMap.put("opened", "true");
            stateMap.put("disabled", "true");
            obj.addProperty("text","Home Folder");
        }
        // With no flags set the state serializes as an empty object.
        obj.add("state", context.serialize(stateMap));
        
        return obj;
    }
    
    /**
     * Places child folders first and leaf files after them, then serializes the combined list
     * through the context so each node goes through the serializer registered for its type.
     */
    private void setChildren(JsonObject obj, DataFileContainerNode containerNode, JsonSerializationContext context)
    {
        List<ContainerNode> childContainerNodes = containerNode.getChildContainerNodes();
        List<LeafNode> childLeafNodes = containerNode.getChildLeafNodes();
        
        List<Node> allChildNodes = new ArrayList<Node>();
        allChildNodes.addAll(childContainerNodes);
        allChildNodes.addAll(childLeafNodes);
        
        
        
        obj.add("children", context.serialize(allChildNodes));
    }

}
