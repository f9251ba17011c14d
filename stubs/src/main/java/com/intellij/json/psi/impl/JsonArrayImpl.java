// Stand-in for the JSON plug-in's JsonArrayImpl: "[...]" with its values.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;

import java.util.List;

public class JsonArrayImpl extends JsonElementImpl implements JsonArray {
    public JsonArrayImpl(ASTNode node) {
        super(node);
    }

    @Override
    public List<JsonValue> getValueList() {
        return childrenOf(JsonValue.class);
    }
}
