/*
 * Gson serializer that turns a TreeNode into a JSON object with id, text, icon, state, type,
 * dataType and value, recursing into the children through the serialization context.
 */
package com.garnelin.treenode;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TreeNodeSerializer implements JsonSerializer<TreeNode>
{

    @Override
    public JsonElement serialize(TreeNode src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonObject jObj = new JsonObject();
        jObj.addProperty("id", src.getId());
        jObj.addProperty("text", src.getName());
        jObj.addProperty("icon", src.getIcon());
        jObj.add("state", context.serialize(src.getState()));
        // Enums are written by constant name, such as CONTAINER or HOST.
        jObj.addProperty("type", src.getType().name());
        jObj.addProperty("dataType", src.getDataType().name());
        jObj.addProperty("value", src.getValue());
        // For a container, children is the nested array once children are added and the list is
        // non-empty, false once added but empty, and true while not yet added; leaf nodes get no
        // children field.
        if (src.isChildrenAdded() && src.getType().equals(TreeNodeType.CONTAINER))
        {
            if (!src.getChildren().isEmpty())
            {
                jObj.add("children", context.serialize(src.getChildren()));
            }
            else
            {
                jObj.addProperty("children", false);
            }
        }
        else if (src.getType().equals(TreeNodeType.CONTAINER))
        {
            jObj.addProperty("children", true);
        }

        return jObj;
    }
}
