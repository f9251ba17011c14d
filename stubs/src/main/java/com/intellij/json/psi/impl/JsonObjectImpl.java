// Stand-in for the JSON plug-in's JsonObjectImpl: "{...}" with its properties.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.ASTNode;

import java.util.List;

public class JsonObjectImpl extends JsonElementImpl implements JsonObject {
    public JsonObjectImpl(ASTNode node) {
        super(node);
    }

    @Override
    public List<JsonProperty> getPropertyList() {
        return childrenOf(JsonProperty.class);
    }
}
