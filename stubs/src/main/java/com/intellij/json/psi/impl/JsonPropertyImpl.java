// Stand-in for the JSON plug-in's JsonPropertyImpl: a "name": value pair; the name is a string literal.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import java.util.List;

public class JsonPropertyImpl extends JsonElementImpl implements JsonProperty {
    public JsonPropertyImpl(ASTNode node) {
        super(node);
    }

    @Override
    public String getName() {
        return ((JsonStringLiteral) getNameElement()).getValue();
    }

    @Override
    public JsonValue getNameElement() {
        return childrenOf(JsonValue.class).get(0);
    }

    @Override
    public JsonValue getValue() {
        List<JsonValue> values = childrenOf(JsonValue.class);
        return values.size() > 1 ? values.get(1) : null;
    }

    @Override
    public PsiElement setName(String name) {
        getNameElement().replace(new JsonElementGenerator(getProject()).createStringLiteral(name));
        return this;
    }
}
