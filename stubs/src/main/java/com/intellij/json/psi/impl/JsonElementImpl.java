// Stand-in for the JSON plug-in's JsonElementImpl: a JSON element over its syntax tree node.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class JsonElementImpl extends ASTWrapperPsiElement implements JsonElement {
    public JsonElementImpl(ASTNode node) {
        super(node);
    }

    <T> List<T> childrenOf(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (type.isInstance(child)) result.add(type.cast(child));
        }
        return result;
    }
}
